package com.torrora.android.sdk.listener

/** Set by the game through SdkCallbackRegistry; nothing in the SDK calls it yet. */
interface GooglePreRegisterListener
