// Stand-in for Unity LevelPlay mediation (ads are not served here): records the init request and reports success.
package com.unity3d.mediation

import android.content.Context

class LevelPlayConfiguration(val isAdQualityEnabled: Boolean = false)

class LevelPlayInitError(val errorCode: Int, val errorMessage: String)

interface LevelPlayInitListener {
    fun onInitSuccess(configuration: LevelPlayConfiguration)
    fun onInitFailed(error: LevelPlayInitError)
}

class LevelPlayInitRequest(val appKey: String, val legacyAdFormats: List<LevelPlay.AdFormat>) {
    class Builder(private val appKey: String) {
        private var formats: List<LevelPlay.AdFormat> = emptyList()
        fun withLegacyAdFormats(formats: List<LevelPlay.AdFormat>) = apply { this.formats = formats }
        fun build() = LevelPlayInitRequest(appKey, formats)
    }
}

object LevelPlay {
    enum class AdFormat { REWARDED, INTERSTITIAL, BANNER }

    @JvmStatic var request: LevelPlayInitRequest? = null
        private set

    @JvmStatic fun init(context: Context, request: LevelPlayInitRequest, listener: LevelPlayInitListener) {
        this.request = request
        listener.onInitSuccess(LevelPlayConfiguration())
    }
}
