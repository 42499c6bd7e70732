package com.torrora.android.sdk.firebase

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.priretia.AgreementStore
import com.priretia.SdkCallbackRegistry

/**
 * Firebase Analytics events and the DMA consent; hands the messaging token to the game's
 * HWFirebaseCallback in SdkCallbackRegistry.
 */
class HWFirebaseManager private constructor() {
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
        FirebaseMessaging.getInstance().token.addOnCompleteListener { t ->
            SdkCallbackRegistry.getFirebaseCallback().onGetToken(t.isSuccessful, if (t.isSuccessful) t.result else null)
        }
    }

    /** Dropped until init has run. */
    fun logCustomEvent(name: String, params: Bundle?) {
        context?.let { FirebaseAnalytics.getInstance(it).logEvent(name, params) }
    }

    /**
     * Grants (true) or denies every consent type, and stores the choice as SDK_DMA_OPTION (1 or 0),
     * which the DMA config screen preselects.
     */
    fun setDMAConfig(enabled: Boolean) {
        val ctx = context ?: return
        val status = if (enabled) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
        FirebaseAnalytics.getInstance(ctx).setConsent(FirebaseAnalytics.ConsentType.values().associateWith { status })
        AgreementStore.save(ctx, "SDK_DMA_OPTION", "firebase", if (enabled) 1 else 0)
    }

    companion object {
        private val shared by lazy { HWFirebaseManager() }

        @JvmStatic
        fun getInstance() = shared
    }
}
