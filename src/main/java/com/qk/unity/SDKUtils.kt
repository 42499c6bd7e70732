package com.qk.unity

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import org.json.JSONObject

/** Manifest meta-data and JSON helpers for the Unity bridge. */
object SDKUtils {
    private fun meta(context: Context): Bundle? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    } catch (e: Exception) {
        null
    }

    /** The value as text, "" when absent. */
    @JvmStatic
    fun getMetaData(context: Context, key: String): String = meta(context)?.get(key)?.toString() ?: ""

    @JvmStatic
    fun getBooleanMetaData(context: Context, key: String): Boolean = meta(context)?.get(key)?.toString() == "true"

    private fun json(s: String?): JSONObject = try {
        JSONObject(s ?: "")
    } catch (e: Exception) {
        JSONObject()
    }

    /** Top-level values of a JSON object as strings; malformed or empty input gives an empty result. */
    @JvmStatic
    fun jsonStr2Bundle(s: String?): Bundle = Bundle().apply {
        json(s).let { o -> o.keys().forEach { putString(it, o.opt(it).toString()) } }
    }

    @JvmStatic
    fun jsonStr2Map(s: String?): Map<String, Any> = json(s).let { o -> o.keys().asSequence().associateWith { o.get(it) } }

    @JvmStatic
    fun jsonStr2StringMap(s: String?): Map<String, String> = json(s).let { o -> o.keys().asSequence().associateWith { o.opt(it).toString() } }
}
