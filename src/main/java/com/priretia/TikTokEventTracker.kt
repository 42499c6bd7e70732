/*
 * Wraps the TikTok Business SDK so the rest of the app can report login, registration and logout
 * without checking whether tracking is set up. init reads the app ids from manifest meta-data and
 * starts the SDK. Every other method returns at once until init has succeeded and set initialized.
 */
package com.priretia

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.EventName

object TikTokEventTracker {
    private var initialized = false

    fun trackLogin(
        uid: String,
        userName: String,
        openType: String
    ) {
        if (!initialized) return
        trackEvent(EventName.LOGIN)
        // Login also identifies the user by uid and name, with empty phone and email; registration
        // below only sends the event.
        identify(uid, userName, "", "")
        Log.d("GSTikTokEvent", "identify")
    }

    fun trackRegistration(
        uid: String,
        userName: String,
        openType: String
    ) {
        if (!initialized) return
        trackEvent(EventName.REGISTRATION)
        Log.d("GSTikTokEvent", "register")
    }

    fun logout() {
        if (!initialized) return
        TikTokBusinessSdk.logout()
    }

    fun init(activity: Activity) {
        val appIdFull = ConfigReader.getMetaData(activity, "TIKTOK_PACKAGE_NAME")
        val ttAppId = ConfigReader.getMetaData(activity, "TIKTOK_APP_ID")
        val autoIapDisabled = ConfigReader.getMetaBoolean(activity, "TT_DISABLE_AUTO_IAP")
        // Both ids must be non-empty and the SDK class loadable; otherwise init returns and
        // tracking stays off.
        if (!TextUtils.isEmpty(appIdFull) && !TextUtils.isEmpty(ttAppId)) {
            try {
                Class.forName("com.tiktok.TikTokBusinessSdk")
            } catch (ignore: Exception) {
                return
            }
            Log.d("GSTikTokEvent", "init $ttAppId $appIdFull")
            // Drops the first two characters, so a meta-data value of "ab1234" is passed as
            // "1234", and a value shorter than two characters throws here.
            val trimmedTtAppId = ttAppId.substring(2)
            val config = TikTokBusinessSdk.TTConfig(activity.getApplicationContext())
                .setAppId(appIdFull)
                .setTTAppId(trimmedTtAppId)
            if (!autoIapDisabled) {
                config.enableAutoIapTrack()
            }
            TikTokBusinessSdk.initializeSdk(config)
            TikTokBusinessSdk.startTrack()
            initialized = true
            Log.d("GSTikTokEvent", "init finish")
        }
    }

    fun trackEvent(event: EventName) {
        if (!initialized) return
        TikTokBusinessSdk.trackTTEvent(event)
    }

    fun identify(
        externalId: String,
        userName: String?,
        phoneNumber: String?,
        email: String?
    ) {
        if (!initialized) return
        TikTokBusinessSdk.identify(externalId, userName, phoneNumber, email)
    }

}
