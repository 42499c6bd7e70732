package com.torrora.android.sdk.model

import android.content.Context
import com.google.gson.Gson
import com.torrora.android.sdk.QGSdk

/**
 * What third-party login left per SDK uid, kept in SharedPreferences, so that a switch can log in
 * with it again.
 */
class ThirdInfoManager private constructor() {
    class ThirdLoginInfo(
        val openType: String, val thirdUid: String, val thirdUserName: String?,
        val accessToken: String, val appToken: String
    )

    private fun prefs() = QGSdk.instance.context?.getSharedPreferences("gs_third_info", Context.MODE_PRIVATE)

    fun save(uid: String, info: ThirdLoginInfo) {
        prefs()?.edit()?.putString(uid, Gson().toJson(info))?.apply()
    }

    fun getThirdLoginInfo(uid: String): ThirdLoginInfo? =
        prefs()?.getString(uid, null)?.let { Gson().fromJson(it, ThirdLoginInfo::class.java) }

    companion object {
        @JvmField
        val instance = ThirdInfoManager()
    }
}
