package com.priretia

/** Reports a newly created account to the analytics SDKs. */
object NewUserTracker {
    @JvmStatic
    fun trackRegister(uid: String?, username: String?, openType: String) {
        TikTokEventTracker.trackRegistration(uid ?: "", username ?: "", openType)
    }
}
