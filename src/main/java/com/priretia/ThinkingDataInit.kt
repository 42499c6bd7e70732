/*
 * Initializes ThinkingData with the TD_APP_ID and TD_SERVER_URL values from
 * ConfigReader.getMetaData, returning early without error when TDAnalytics is not on the
 * classpath.
 */
package com.priretia

import android.content.Context
import cn.thinkingdata.analytics.TDAnalytics

object ThinkingDataInit {
    private var initialized: Boolean = false

    fun init(context: Context) {
        // 未集成 ThinkingData SDK 时直接跳过
        try {
            Class.forName("cn.thinkingdata.analytics.TDAnalytics")
        } catch (e: Exception) {
            return
        }
        TDAnalytics.init(context, ConfigReader.getMetaData(context, "TD_APP_ID"), ConfigReader.getMetaData(context, "TD_SERVER_URL"))
        initialized = true
    }

}
