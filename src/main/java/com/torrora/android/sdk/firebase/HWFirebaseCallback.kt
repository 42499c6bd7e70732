package com.torrora.android.sdk.firebase

import com.google.firebase.messaging.RemoteMessage

/** Firebase messaging events handed to the game. */
interface HWFirebaseCallback {
    fun onMessageReceived(message: RemoteMessage?)
    fun onGetToken(success: Boolean, token: String?)
    fun onNewToken(token: String?)
}
