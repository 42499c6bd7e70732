/*
 * Shows a screen for entering a verification code and a new password for the account passed in
 * through setAccount. Creating the view builds a ResetPresenter over the inflated layout, wires
 * the exit, submit and resend clicks, and starts a 60-second countdown that keeps the resend
 * button locked. Submit and resend requests go to the host activity, but only if it implements
 * AuthFlowListener. Back and stop cancel the countdown, and stop also puts the resend button back
 * into its clickable state.
 */
package com.priretia

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

class ResetPasswordFragment : BaseFragment() {
    /**
     * Held weakly, so once the host is collected get() returns null and clicks quietly do nothing.
     */
    private var listener: WeakReference<AuthFlowListener>? = null
    /**
     * Stays empty until setAccount is called, and is passed to the listener as it stands.
     */
    private var account: String = ""
    private var presenter: ResetPresenter? = null
    private var timer: CountDownTimer? = null
    private var resendView: TextView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AuthFlowListener) {
            listener = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.hw_fragment_resetpassword_reset, container, false)
        bindViews(view)
        return view
    }

    private fun bindViews(view: View) {
        val tvSubmit = view.findViewById<TextView>(R.id.tv_submit)
        resendView = view.findViewById(R.id.tv_code_resend)
        // getCode and getPassword read from this layout through the presenter, which is started in
        // onStart.
        presenter = ResetPresenter(requireActivity(), view)

        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener { onExitClick(it) }
        tvSubmit?.setOnClickListener { onSubmitClick(it) }
        resendView?.setOnClickListener { onResendClick(it) }
        // The resend button is locked as soon as the view is created, not only after a resend.
        startCountdown()
    }

    private fun startCountdown() {
        resendView?.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable)
        // Runs 60000 ms with 1000 ms ticks, and onTick shows the whole seconds left, truncated:
        // 45500 ms left shows "45s".
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                resendView?.text = getString(R.string.hw_inputBox_resendCode)
                resendView?.isClickable = true
                resendView?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Clickability is cleared on each tick, because onFinish and onStop turn it back
                // on.
                resendView?.isClickable = false
                resendView?.text = (millisUntilFinished/1000).toString() + "s"
            }
        }
        timer?.start()
    }

    private fun onExitClick(v: View) {
        onBackPressed()
    }

    private fun onSubmitClick(v: View) {
        // A missing presenter counts as an empty value, which blocks the submit.
        val code = presenter?.getCode() ?: ""
        val password = presenter?.getPassword() ?: ""
        // Both form values must be non-empty to submit.
        if (code != "" && password != "") {
            listener?.get()?.onSubmit(
                account, code, password
            )
        }
    }

    private fun onResendClick(v: View) {
        listener?.get()?.onSendCode(account, 4)
        // Asks for a new code first, then locks the button for another 60 s.
        startCountdown()
    }

    override fun onBackPressed(): Boolean {
        listener?.get()?.onBack()
        timer?.cancel()
        // Returns true whether or not a listener is present.
        return true
    }

    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    override fun onStop() {
        super.onStop()
        timer?.cancel()
        // The countdown is not resumed after a stop: onStart only restarts the presenter, so the
        // resend button is left clickable.
        resendView?.text = getString(R.string.hw_inputBox_resendCode)
        resendView?.isClickable = true
        resendView?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
    }

    fun setAccount(account: String) {
        this.account = account
    }
}
