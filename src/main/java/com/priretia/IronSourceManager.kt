/*
 * Wraps the IronSource and LevelPlay ad SDKs so the app still runs when they are absent. init
 * checks the classpath for IronSource and records the result in sdkAvailable, and onActivityResume
 * and onActivityPause forward to IronSource only while that flag is set. When the SDK is present
 * and the app key is not empty, init registers an impression listener, starts LevelPlay with
 * rewarded, interstitial and banner formats, then starts Ad Quality with the same key. init must
 * run before the lifecycle hooks, or they return without doing anything.
 */
package com.priretia

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest

object IronSourceManager {
    /**
     * Stays false until init finds the IronSource class and is never reset; it is already true
     * when init later returns early for an empty app key.
     */
    private var sdkAvailable = false
    private fun log(msg: String) {
        Log.d("GSIronSource", msg)
    }

    class InitListener : LevelPlayInitListener {
        override fun onInitSuccess(configuration: LevelPlayConfiguration) {
        }

        override fun onInitFailed(error: LevelPlayInitError) {
        }
    }

    class ImpressionListener : ImpressionDataListener {
        override fun onImpressionSuccess(impressionData: ImpressionData?) {
        }
    }

    class AdQualityListener : ISAdQualityInitListener {
        override fun adQualitySdkInitSuccess() {
            log("adQualitySdkInitSuccess")
        }

        /**
         * When message is null, the string template logs the text null.
         */
        override fun adQualitySdkInitFailed(error: ISAdQualityInitError, message: String?) {
            log("adQualitySdkInitFailed $error message: $message")
        }
    }

    fun onActivityResume(activity: Activity) {
        if (!sdkAvailable) {
            return
        }
        IronSource.onResume(activity)
    }

    fun onActivityPause(activity: Activity) {
        if (!sdkAvailable) {
            return
        }
        IronSource.onPause(activity)
    }

    fun init(context: Context) {
        // Only continue when the IronSource SDK is on the classpath
        try {
            // If the class is absent, Class.forName throws ClassNotFoundException, which is an
            // Exception, so the catch logs, returns and leaves sdkAvailable false.
            Class.forName("com.ironsource.mediationsdk.IronSource")
            sdkAvailable = true
        } catch (e: Exception) {
            log("no irons")
            return
        }
        //最重要的属性，只有设置该属性才能激活SDK
        val appKey = ConfigReader.getMetaData(context, "IronSource_AppKey")
        // TextUtils.isEmpty treats null and "" alike, so a missing key skips all LevelPlay and Ad
        // Quality setup even though sdkAvailable is already true.
        if (TextUtils.isEmpty(appKey)) {
            return
        }
        //监听广告收益变化
        IronSource.addImpressionDataListener(ImpressionListener())
        //初始化 IronSource 聚合 SDK
        val legacyAdFormats = listOf(
            LevelPlay.AdFormat.REWARDED,
            LevelPlay.AdFormat.INTERSTITIAL,
            LevelPlay.AdFormat.BANNER
        )
        val initRequest =
            LevelPlayInitRequest.Builder(appKey).withLegacyAdFormats(legacyAdFormats).build()
        log("init ironSource SDK with appKey: $appKey")
        // LevelPlay reports its result through InitListener, and the Ad Quality setup below does
        // not wait for that callback.
        LevelPlay.init(context, initRequest, InitListener())

        val isAdQualityConfigBuilder = ISAdQualityConfig.Builder()
        isAdQualityConfigBuilder.setAdQualityInitListener(AdQualityListener())
        //测试模式
        isAdQualityConfigBuilder.setTestMode(ConfigReader.getMetaBoolean(context, "ISAdQuality_TestMode"))

        val isAdQualityConfig = isAdQualityConfigBuilder.build()
        // Ad Quality uses the same app key as LevelPlay, and its init result only reaches the log
        // through AdQualityListener.
        IronSourceAdQuality.getInstance().initialize(context, appKey, isAdQualityConfig)
    }
}
