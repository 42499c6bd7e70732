/*
 * Signs the user out of the third-party account they logged in with. logout chooses a provider
 * from the openType string. For most providers it builds that provider's helper with one of the
 * nested callbacks and starts its sign-out. Each callback only writes a debug log when the
 * provider reports logout. An openType that is not listed does nothing.
 */
package com.priretia

import android.app.Activity
import android.util.Log
import android.webkit.CookieManager

object ThirdLoginHelper {
    fun logout(activity: Activity, openType: String) {
        // Any Exception thrown while starting a sign-out is logged as a warning instead of
        // reaching the caller.
        try {
            Log.d("GSThirdLoginHelper", "thirdLogout openType $openType")
            when (openType) {
                "6" -> {
                    FacebookLoginHelper().apply {
                        setCallback(FacebookLogoutCallback())
                    }.logout()
                }
                "8" -> {
                    // Google sign-out goes through GoogleSignInManager with the activity, not
                    // through a helper instance.
                    GoogleSignInManager.signOut(activity, GoogleLogoutCallback())
                }
                "10" -> {
                    TwitterLoginHelper().apply {
                        setCallback(TwitterLogoutCallback())
                    }.logout()
                }
                "11" -> {
                    LineLoginHelper().apply {
                        setCallback(LineLogoutCallback())
                    }.logout()
                }
                "24" -> {
                    QooSdkHelper.logout(activity, QooLogoutCallback())
                }
                "9" -> {
                    // Unlike the other helper-based branches, Naver's logout takes the activity.
                    NaverLoginHelper().apply {
                        setCallback(NaverLogoutCallback())
                    }.logout(activity)
                }
                "32" -> {
                    // clear cookies kept by the web login
                    val cookieManager = CookieManager.getInstance()
                    // Passing null skips the completion callback. flush then writes the cleared
                    // cookie store to disk.
                    cookieManager.removeAllCookies(null)
                    cookieManager.flush()
                }
                "33" -> {
                    // epic logout
                    Log.d("GSThirdLoginHelper", "epic logout")
                }
            }
        } catch (e: Exception) {
            Log.w("GSThirdLoginHelper", "logout exception ${e.message}")
        }
    }

    /**
     * The internal constructors mean only this module can create these callbacks.
     */
    class FacebookLogoutCallback internal constructor() : LoginListener() {
        override fun logout() {
            Log.d("GSThirdLoginHelper", "Facebook logout")
        }
    }

    class GoogleLogoutCallback internal constructor() : LoginListener() {
        override fun logout() {
            Log.d("GSThirdLoginHelper", "google logout")
        }
    }

    class TwitterLogoutCallback internal constructor() : LoginListener() {
        override fun logout() {
            Log.d("GSThirdLoginHelper", "twitter logout")
        }
    }

    class LineLogoutCallback internal constructor() : LoginListener() {
        override fun logout() {
            Log.d("GSThirdLoginHelper", "line logout")
        }
    }

    class QooLogoutCallback internal constructor() : LoginListener() {
        override fun logout() {
            Log.d("GSThirdLoginHelper", "qoo logout")
        }
    }

    class NaverLogoutCallback internal constructor() : LoginListener() {
        override fun logout() {
            Log.d("GSThirdLoginHelper", "naver logout")
        }
    }
}
