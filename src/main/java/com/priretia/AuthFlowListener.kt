package com.priretia

/**
 * Forgot-password flow callbacks, implemented by the login host that shows SendCodeFragment and
 * ResetPasswordFragment.
 */
interface AuthFlowListener {
    /** Sends a code of [type] (4 for a password reset) to [account]. */
    fun onSendCode(account: String, type: Int)

    /** Resets the password of [account] with the emailed [code]. */
    fun onSubmit(account: String, code: String, password: String)

    fun onBack()
}
