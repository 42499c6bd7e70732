package com.torrora.android.sdk.listener

/** Told when a flow (e.g. the review flow) has finished. */
fun interface CallBackListener {
    fun onFinish()
}
