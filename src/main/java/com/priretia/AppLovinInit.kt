/*
 * Starts the AppLovin SDK with the "max" mediation provider only when the SDK class is present and
 * the Applovin_Enable flag is true; completion just logs.
 */
package com.priretia

import android.content.Context
import android.util.Log
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration

object AppLovinInit {
    private var initialized: Boolean = false

    private fun onInitFinished(configuration: AppLovinSdkConfiguration) {
        Log.d("GSApplovin", "init finish")
    }

    fun init(context: Context) {
        try {
            // Throws when the AppLovin SDK is not bundled, and the catch turns that into an early
            // return.
            Class.forName("com.applovin.sdk.AppLovinSdk")
            if (!ConfigReader.getMetaBoolean(context, "Applovin_Enable")) {
                return
            }
            initialized = true
        } catch (e: Exception) {
            Log.d("GSApplovin", "no sdk")
            return
        }
        AppLovinSdk.getInstance(context).setMediationProvider("max")
        AppLovinSdk.initializeSdk(context) { configuration -> onInitFinished(configuration) }
    }
}
