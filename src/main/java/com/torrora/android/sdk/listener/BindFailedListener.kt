package com.torrora.android.sdk.listener

/** Told when binding an account fails. */
fun interface BindFailedListener {
    fun onBindFailed(code: Int, debugMessage: String?)
}
