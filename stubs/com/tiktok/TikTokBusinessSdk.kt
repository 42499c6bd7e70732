// Stand-in for the TikTok Business SDK: accepts its config, events, identity and logout and does nothing else here.
package com.tiktok

import android.content.Context
import com.tiktok.appevents.base.EventName

object TikTokBusinessSdk {
    class TTConfig(context: Context) {
        fun setAppId(id: String?) = this
        fun setTTAppId(id: String?) = this
        fun enableAutoIapTrack() = this
    }

    @JvmStatic fun initializeSdk(config: TTConfig) {}
    @JvmStatic fun startTrack() {}
    @JvmStatic fun trackTTEvent(event: EventName) {}
    @JvmStatic fun identify(externalId: String?, userName: String?, phone: String?, email: String?) {}
    @JvmStatic fun logout() {}
}
