// Stand-in for IronSource Ad Quality: accepts the start and reports success.
package com.ironsource.adqualitysdk.sdk

import android.content.Context

enum class ISAdQualityInitError { AD_QUALITY_SDK_WAS_SHUTDOWN, ILLEGAL_USER_ID, EXCEPTION_ON_INIT }

interface ISAdQualityInitListener {
    fun adQualitySdkInitSuccess()
    fun adQualitySdkInitFailed(error: ISAdQualityInitError, message: String?)
}

class ISAdQualityConfig(val listener: ISAdQualityInitListener?) {
    class Builder {
        private var listener: ISAdQualityInitListener? = null
        fun setAdQualityInitListener(listener: ISAdQualityInitListener) = apply { this.listener = listener }
        fun setTestMode(testMode: Boolean) = this
        fun build() = ISAdQualityConfig(listener)
    }
}

class IronSourceAdQuality private constructor() {
    fun initialize(context: Context, appKey: String, config: ISAdQualityConfig) {
        // Succeeds at once and ignores appKey, so the failure callback never fires, unlike the
        // real SDK.
        config.listener?.adQualitySdkInitSuccess()
    }

    companion object {
        private val shared by lazy { IronSourceAdQuality() }
        @JvmStatic fun getInstance() = shared
    }
}
