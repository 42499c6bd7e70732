/*
 * Starts the AppsFlyer, AIHelp and Adjust helpers from the event-tool settings in
 * AccountManager.initData, skipping each one whose key or token is missing or empty.
 */
package com.priretia

import android.content.Context
import android.text.TextUtils

object ThirdPartySdkInit {
    fun initAnalyticsAndSupport(context: Context) {
        val devKey = AccountManager.initData.productConfig.evtTool?.afConfig?.devKey ?: ""
        val production = AccountManager.initData.productConfig.evtTool?.afConfig?.production ?: false
        if (!TextUtils.isEmpty(devKey)) {
            // The negated production flag is passed, so an absent production setting gives true.
            AppsFlyerHelper.getInstance().init(context, devKey, !production)
        }

        val appkey = AccountManager.initData.productConfig.evtTool?.aihelpConfig?.appkey ?: ""
        val appid = AccountManager.initData.productConfig.evtTool?.aihelpConfig?.appid ?: ""
        val domain = AccountManager.initData.productConfig.evtTool?.aihelpConfig?.domain ?: ""
        // Only appkey is required; an empty domain or appid is still passed through.
        if (!TextUtils.isEmpty(appkey)) {
            AIHelpHelper.init(context, appkey, domain, appid)
        }
    }

    fun initAdjust(context: Context) {
        val appToken = AccountManager.initData.productConfig.evtTool?.adjustConfig?.appToken ?: ""
        val production = AccountManager.initData.productConfig.evtTool?.adjustConfig?.production ?: false
        if (!TextUtils.isEmpty(appToken)) {
            // As with AppsFlyer, a missing production value defaults to false and is passed
            // negated.
            AdjustHelper.getInstance().init(context, appToken, !production)
        }
    }
}
