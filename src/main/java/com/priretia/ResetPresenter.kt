package com.priretia

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.torrora.android.sdk.R

/**
 * Reads the reset form: the emailed code and the new password.
 */
class ResetPresenter(activity: Activity, view: View) {
    private val codeEdit: EditText? = view.findViewById(R.id.et_code)
    private val passwordEdit: EditText? = view.findViewById(R.id.et_password)

    fun getCode(): String = codeEdit?.text?.toString()?.trim() ?: ""

    fun getPassword(): String = passwordEdit?.text?.toString() ?: ""

    /** Puts the cursor in the code field, the first one to fill. */
    fun start() {
        codeEdit?.requestFocus()
    }
}
