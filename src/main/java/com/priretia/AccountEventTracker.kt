/*
 * Each request kind has start, success and failed calls, all sent through LoginAnalytics.trace
 * with a tag for the kind: "13" for the plain login calls, "token", "1" for guest, and "bind" plus
 * the open type. A failure appends its message after a space, so a null message appears as the
 * text "null".
 */
package com.priretia

import com.priretia.LoginAnalytics.trace
import com.torrora.android.sdk.listener.LoginEventTraceListener.LoginEvent

/** Account requests (email, token, guest, bind), sent to the game like the login steps. */
object AccountEventTracker {
    fun loginStart() = trace(LoginEvent.START, "13")
    fun loginSuccess() = trace(LoginEvent.SUCCESS, "13")
    fun loginFailed(message: String?) = trace(LoginEvent.FAILED, "13 $message")
    fun authLoginStart() = trace(LoginEvent.START, "token")
    fun authLoginSuccess() = trace(LoginEvent.SUCCESS, "token")
    fun authLoginFailed(message: String?) = trace(LoginEvent.FAILED, "token $message")
    fun guestLoginStart() = trace(LoginEvent.START, "1")
    fun guestLoginSuccess() = trace(LoginEvent.SUCCESS, "1")
    fun guestLoginFailed(message: String?) = trace(LoginEvent.FAILED, "1 $message")
    fun bindOtherStart(openType: String) = trace(LoginEvent.START, "bind $openType")
    fun bindOtherSuccess(openType: String) = trace(LoginEvent.SUCCESS, "bind $openType")
    fun bindOtherFailed(openType: String, message: String?) = trace(LoginEvent.FAILED, "bind $openType $message")
}
