package com.priretia

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.torrora.android.sdk.R

/**
 * Reads the reset form. As ResetPasswordFragment hands them on, getAccount gives the emailed code
 * and getCode the new password.
 */
class ResetPresenter(activity: Activity, view: View) {
    private val codeEdit: EditText? = view.findViewById(R.id.et_code)
    private val passwordEdit: EditText? = view.findViewById(R.id.et_password)

    fun getAccount(): String = codeEdit?.text?.toString()?.trim() ?: ""

    fun getCode(): String = passwordEdit?.text?.toString() ?: ""

    /** Puts the cursor in the code field, the first one to fill. */
    fun start() {
        codeEdit?.requestFocus()
    }
}
