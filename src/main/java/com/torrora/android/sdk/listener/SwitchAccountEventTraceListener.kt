package com.torrora.android.sdk.listener

/** Receives each step of an account switch. */
fun interface SwitchAccountEventTraceListener {
    fun onEvent(event: LoginEvent, msg: String?)

    enum class LoginEvent { SWITCH_START, SWITCH_SUCCESS, SWITCH_FAILED, SWITCH_CANCEL }
}
