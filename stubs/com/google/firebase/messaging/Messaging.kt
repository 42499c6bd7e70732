// Stand-in for Firebase Cloud Messaging: a push message, and the registration token (made here once per run, as FCM would hand one out).
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class RemoteMessage

class FirebaseMessaging private constructor() {
    private val tokenValue by lazy { UUID.randomUUID().toString() }

    val token: Task<String> get() = Tasks.forResult(tokenValue)

    companion object {
        private val shared by lazy { FirebaseMessaging() }
        @JvmStatic fun getInstance() = shared
    }
}
