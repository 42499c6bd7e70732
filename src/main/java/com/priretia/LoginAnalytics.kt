/*
 * Turns each login screen step into one event plus a detail string for the game's listener; the
 * detail is an open type, "6" in the Facebook calls and "8" in the Google ones, and failures add
 * the message after a space.
 */
package com.priretia

import com.torrora.android.sdk.listener.LoginEventTraceListener.LoginEvent

/**
 * Login screen steps, sent to the game through the login event trace listener.
 */
object LoginAnalytics {
    internal fun trace(event: LoginEvent, detail: String?) =
        SdkCallbackRegistry.getLoginEventTraceListener().onEvent(event, detail)

    fun trackLoginShown() = trace(LoginEvent.SHOW, "login")
    fun trackLoginClosed() = trace(LoginEvent.CLOSE, "login")
    fun trackFacebookClick() = trace(LoginEvent.CLICK, "6")
    fun trackGoogleClick() = trace(LoginEvent.CLICK, "8")
    fun trackFacebookLoginSuccess() = trace(LoginEvent.SUCCESS, "6")
    fun trackGoogleLoginSuccess() = trace(LoginEvent.SUCCESS, "8")
    /**
     * A null message shows as the text null, e.g. "6 null".
     */
    fun trackFacebookLoginError(message: String?) = trace(LoginEvent.FAILED, "6 $message")
    fun trackGoogleLoginError(message: String?) = trace(LoginEvent.FAILED, "8 $message")
    fun trackFacebookLoginCancel() = trace(LoginEvent.CANCEL, "6")
    fun trackGoogleLoginCancel() = trace(LoginEvent.CANCEL, "8")
    /**
     * openType is passed as given, so any provider can report its own type.
     */
    fun trackStart(openType: String) = trace(LoginEvent.START, openType)
    fun trackSuccess(openType: String) = trace(LoginEvent.SUCCESS, openType)
    fun trackFailed(openType: String, message: String?) = trace(LoginEvent.FAILED, "$openType $message")
}
