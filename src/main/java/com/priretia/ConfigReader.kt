package com.priretia

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.torrora.android.sdk.QGSdk
import java.util.Locale

/** Reads the host app's manifest meta-data and the SDK language. */
object ConfigReader {
    /** The meta-data value as text ("" when absent or without a context). */
    @JvmStatic
    fun getMetaData(context: Context?, key: String): String = try {
        context!!.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString() ?: ""
    } catch (e: Exception) {
        ""
    }

    @JvmStatic
    fun getMetaBoolean(context: Context?, key: String): Boolean = getMetaData(context, key) == "true"

    /** Google sign-in needs its client id in the manifest. */
    @JvmStatic
    fun checkGoogleConfig(activity: Activity) {
        check(getMetaData(activity, "google-signin-client_id").isNotEmpty()) { "google-signin-client_id is missing" }
    }

    /** The language the player chose (LanguageUtil saves it), else the device's. */
    @JvmStatic
    fun getLanguage(): String =
        QGSdk.instance.context?.let { AgreementStore.getString(it, "gs_common_prefs", "app_language", "") }
            ?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().language
}
