package com.torrora.android.sdk

import com.appsflyer.AppsFlyerConversionListener

/**
 * AppsFlyerHelper hands this object to AppsFlyer at init; it passes each conversion result on to
 * the listener the game set, if any.
 */
object AppsFlyerManager : AppsFlyerConversionListener {
    private var listener: AppsFlyerConversionListener? = null

    @JvmStatic
    fun setConversionListener(listener: AppsFlyerConversionListener?) {
        this.listener = listener
    }

    override fun onConversionDataSuccess(data: MutableMap<String, Any>?) { listener?.onConversionDataSuccess(data) }

    override fun onConversionDataFail(error: String?) { listener?.onConversionDataFail(error) }

    override fun onAppOpenAttribution(data: MutableMap<String, String>?) { listener?.onAppOpenAttribution(data) }

    override fun onAttributionFailure(error: String?) { listener?.onAttributionFailure(error) }
}
