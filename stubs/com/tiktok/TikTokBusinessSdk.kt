// Stand-in for the TikTok Business SDK: records its config, tracked events, identity and logout.
package com.tiktok

import android.content.Context
import com.tiktok.appevents.base.EventName

object TikTokBusinessSdk {
    class TTConfig(val context: Context) {
        /** appId, TikTok app id and auto-IAP flag as set. */
        val values = HashMap<String, Any?>()

        fun setAppId(id: String?) = apply { values["appId"] = id }
        fun setTTAppId(id: String?) = apply { values["ttAppId"] = id }
        fun enableAutoIapTrack() = apply { values["autoIap"] = true }
    }

    @JvmStatic var config: TTConfig? = null
        private set
    @JvmStatic var tracking = false
        private set
    @JvmField val events = ArrayList<EventName>()
    /** externalId, userName, phone, email of the identified user; null once logged out. */
    @JvmStatic var identity: List<String?>? = null
        private set

    @JvmStatic fun initializeSdk(config: TTConfig) { this.config = config }
    @JvmStatic fun startTrack() { tracking = true }
    @JvmStatic fun trackTTEvent(event: EventName) { events.add(event) }
    @JvmStatic fun identify(externalId: String?, userName: String?, phone: String?, email: String?) {
        identity = listOf(externalId, userName, phone, email)
    }
    @JvmStatic fun logout() { identity = null }
}
