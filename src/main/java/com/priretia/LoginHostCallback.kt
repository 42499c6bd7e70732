package com.priretia

/**
 * What the login screens ask of their host activity.
 */
interface LoginHostCallback {
    /** A provider handed back this identity: the host logs in with it. */
    fun onLoginSuccess(uid: String?, userName: String?, accessToken: String?, appToken: String?, openType: String)
    fun onLoginFailed(message: String?)
    /** A provider sign-in was cancelled; the screen stays. */
    fun onLoginCancelled()
    /** The user left the login screen (exit or back). */
    fun onClose()
    fun onGuestLogin()
    fun onEmailLogin(account: String, password: String)
    fun onForgotPassword()
}
