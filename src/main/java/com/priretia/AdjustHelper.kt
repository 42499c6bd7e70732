/*
 * Holds no state. getInstance hands out one lazily made instance, and init picks Adjust's sandbox
 * or production environment from the flag and starts Adjust with the application context.
 */
package com.priretia

import android.content.Context
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig

/** Starts Adjust with the app token from init's evtTool. */
class AdjustHelper private constructor() {

    fun init(context: Context, appToken: String, sandbox: Boolean) {
        val env = if (sandbox) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        Adjust.initSdk(AdjustConfig(context.applicationContext, appToken, env))
    }

    companion object {
        private val shared by lazy { AdjustHelper() }

        @JvmStatic
        fun getInstance() = shared
    }
}
