/*
 * Starts the Google Mobile Ads SDK only when the app's manifest meta-data names an ad application
 * id and the SDK classes are present, logging the adapter names when initialization finishes.
 */
package com.priretia

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus

object AdMobInitializer {
    private var initialized = false

    fun init(context: Context) {
        val appId =
            ConfigReader.getMetaData(context, "com.google.android.gms.ads.APPLICATION_ID")
        if (TextUtils.isEmpty(appId)) return
        try {
            // Probing the class by name lets a build without the ads library return here instead
            // of failing on the MobileAds call below.
            Class.forName("com.google.android.gms.ads.MobileAds")
        } catch (ignore: ClassNotFoundException) {
            Log.d("GSAdMobImpl", "no admob")
            return
        }
        MobileAds.initialize(context) { initializationStatus: InitializationStatus ->
            onInitComplete(initializationStatus)
        }
    }

    private fun onInitComplete(initializationStatus: InitializationStatus) {
        Log.d("GSAdMobImpl", " init status " + initializationStatus.adapterStatusMap.keys.toString())
        initialized = true
    }
}
