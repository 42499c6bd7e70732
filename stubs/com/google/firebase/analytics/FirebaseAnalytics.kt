// Stand-in for Firebase Analytics: records the events logged and the consent given.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    enum class ConsentType { ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }
    enum class ConsentStatus { GRANTED, DENIED }

    val events = ArrayList<Pair<String, Bundle?>>()
    val consent = HashMap<ConsentType, ConsentStatus>()

    /**
     * The event is only kept in memory here, whereas Firebase would also upload it.
     */
    fun logEvent(name: String, params: Bundle?) { events.add(name to params) }

    fun setConsent(consentSettings: Map<ConsentType, ConsentStatus>) { consent.putAll(consentSettings) }

    companion object {
        private val shared by lazy { FirebaseAnalytics() }
        @JvmStatic fun getInstance(context: Context) = shared
    }
}
