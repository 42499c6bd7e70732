package com.priretia

import android.content.Context
import android.text.TextUtils
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.torrora.android.sdk.AppsFlyerManager
import com.torrora.android.sdk.QuickGameManager

/** Starts AppsFlyer with the dev key from init's evtTool and logs events to it. */
class AppsFlyerHelper private constructor() {

    /** [debug] only turns debug logging on; the manifest's AF_DEBUG may have done so already. */
    fun init(context: Context, devKey: String, debug: Boolean) {
        val af = AppsFlyerLib.getInstance()
        if (debug) af.setDebugLog(true)
        af.init(devKey, AppsFlyerManager, context.applicationContext)
        af.start(context.applicationContext)
    }

    fun logEvent(context: Context, name: String?, values: Map<String, Any?>?) {
        AppsFlyerLib.getInstance().logEvent(context.applicationContext, name, values)
    }

    /** A verified purchase: AppsFlyer's purchase event, and the game's extra purchase event when SDKConfig names one. */
    fun logPurchase(context: Context, productId: String, orderId: String, amount: Double, currency: String?) {
        val values = mapOf(
            AFInAppEventParameterName.REVENUE to amount, AFInAppEventParameterName.CURRENCY to currency,
            AFInAppEventParameterName.CONTENT_ID to productId, AFInAppEventParameterName.ORDER_ID to orderId
        )
        logEvent(context, AFInAppEventType.PURCHASE, values)
        val more = QuickGameManager.getInstance().sdkConfig?.moreAppsFlyerPurchaseEvent
        if (!TextUtils.isEmpty(more)) logEvent(context, more, values)
    }

    fun getAppsFlyerId(context: Context): String? = AppsFlyerLib.getInstance().getAppsFlyerUID(context.applicationContext)

    companion object {
        private val shared by lazy { AppsFlyerHelper() }

        @JvmStatic
        fun getInstance() = shared
    }
}
