package com.priretia

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.torrora.android.sdk.R

/** Binds the email, code and password fields and the send/submit buttons of the bind-email screens. */
class BindInputHelper(activity: Activity?, view: View) {
    private val accountEdit: EditText? = view.findViewById(R.id.et_account)
    private val codeEdit: EditText? = view.findViewById(R.id.et_code)
    private val passwordEdit: EditText? = view.findViewById(R.id.et_password)
    private val sendView: TextView? = view.findViewById(R.id.tv_send_code)
    private val submitView: View? = view.findViewById(R.id.tv_submit)
    private var timer: CountDownTimer? = null

    fun getAccount(): String = accountEdit?.text?.toString()?.trim() ?: ""

    fun getVerifyCode(): String = codeEdit?.text?.toString()?.trim() ?: ""

    fun getPassword(): String = passwordEdit?.text?.toString() ?: ""

    /** The send-code button. */
    fun setNextClickAction(listener: View.OnClickListener) {
        sendView?.setOnClickListener(listener)
    }

    fun setSubmitClickAction(listener: View.OnClickListener) {
        submitView?.setOnClickListener(listener)
    }

    /** Shows the seconds left on the send button, which stays off until they run out. */
    fun startCountdown(seconds: Int) {
        timer?.cancel()
        sendView?.isEnabled = false
        sendView?.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable)
        timer = object : CountDownTimer(seconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                sendView?.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() = resetCountdown()
        }.start()
    }

    /** Stops the countdown and makes the send button usable again. */
    fun resetCountdown() {
        timer?.cancel()
        sendView?.isEnabled = true
        sendView?.setText(R.string.hw_inputBox_sendCode)
        sendView?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
    }
}
