// Stand-in for IronSource Ad Quality: records the app key and config it was started with and reports success.
package com.ironsource.adqualitysdk.sdk

import android.content.Context

enum class ISAdQualityInitError { AD_QUALITY_SDK_WAS_SHUTDOWN, ILLEGAL_USER_ID, EXCEPTION_ON_INIT }

interface ISAdQualityInitListener {
    fun adQualitySdkInitSuccess()
    fun adQualitySdkInitFailed(error: ISAdQualityInitError, message: String?)
}

class ISAdQualityConfig(val listener: ISAdQualityInitListener?, val testMode: Boolean) {
    class Builder {
        private var listener: ISAdQualityInitListener? = null
        private var testMode = false
        fun setAdQualityInitListener(listener: ISAdQualityInitListener) = apply { this.listener = listener }
        fun setTestMode(testMode: Boolean) = apply { this.testMode = testMode }
        fun build() = ISAdQualityConfig(listener, testMode)
    }
}

class IronSourceAdQuality private constructor() {
    var appKey: String? = null
        private set
    var config: ISAdQualityConfig? = null
        private set

    fun initialize(context: Context, appKey: String, config: ISAdQualityConfig) {
        this.appKey = appKey
        this.config = config
        config.listener?.adQualitySdkInitSuccess()
    }

    companion object {
        private val shared by lazy { IronSourceAdQuality() }
        @JvmStatic fun getInstance() = shared
    }
}
