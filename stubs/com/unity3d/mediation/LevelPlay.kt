// Stand-in for Unity LevelPlay mediation (ads are not served here): accepts the init request and reports success.
package com.unity3d.mediation

import android.content.Context

class LevelPlayConfiguration

class LevelPlayInitError

interface LevelPlayInitListener {
    fun onInitSuccess(configuration: LevelPlayConfiguration)
    fun onInitFailed(error: LevelPlayInitError)
}

class LevelPlayInitRequest {
    class Builder(appKey: String) {
        fun withLegacyAdFormats(formats: List<LevelPlay.AdFormat>) = this
        fun build() = LevelPlayInitRequest()
    }
}

object LevelPlay {
    enum class AdFormat { REWARDED, INTERSTITIAL, BANNER }

    @JvmStatic fun init(context: Context, request: LevelPlayInitRequest, listener: LevelPlayInitListener) {
        listener.onInitSuccess(LevelPlayConfiguration())
    }
}
