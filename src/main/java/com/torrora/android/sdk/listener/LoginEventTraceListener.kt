package com.torrora.android.sdk.listener

/** Receives each login step, for the game's own tracking. */
fun interface LoginEventTraceListener {
    fun onEvent(event: LoginEvent, msg: String?)

    enum class LoginEvent { SHOW, CLOSE, CLICK, START, SUCCESS, FAILED, CANCEL }
}
