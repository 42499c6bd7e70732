package com.priretia

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.torrora.android.sdk.R

/** Reads the account of the forgot-password form and keeps its send button on only for a valid email. */
class SendCodePresenter(view: View, activity: Activity) {
    private val accountEdit: EditText? = view.findViewById(R.id.et_account)
    private var enableListener: EnableListener? = null

    interface EnableListener {
        fun onEnabledChanged(enabled: Boolean)
    }

    init {
        accountEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = start()
        })
    }

    fun setEnableListener(listener: EnableListener) {
        enableListener = listener
    }

    /** The trimmed account, "" when empty. */
    fun getAccount(): String = accountEdit?.text?.toString()?.trim() ?: ""

    /** Tells the listener whether the current account can be sent. */
    fun start() {
        enableListener?.onEnabledChanged(InputValidator.isEmailValid(getAccount()))
    }
}
