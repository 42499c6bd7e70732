/*
 * Wraps the optional QooApp open SDK for login and logout and reports results to a LoginListener.
 * Each call first checks by reflection that the SDK class exists. If initialization has not yet
 * succeeded, it initializes the SDK and runs the request from the success callback; otherwise it
 * runs the request directly. The listener is held weakly and shared by both methods, so results go
 * to the listener of the latest call, and nothing is delivered once that listener has been
 * collected.
 */
package com.priretia

import android.app.Activity
import android.util.Log
import com.qooapp.opensdk.QooAppOpenSDK
import com.qooapp.opensdk.common.QooAppCallback
import java.lang.ref.WeakReference
import org.json.JSONObject

object QooSdkHelper {
    /**
     * Replaced on every login or logout call, so callbacks still pending from an earlier call
     * reach the newest listener.
     */
    private var listenerRef: WeakReference<LoginListener>? = null
    // Set once QooAppOpenSDK.initialize has succeeded
    private var initialized: Boolean = false
    // Set when a QooApp login succeeds, cleared when a logout starts
    private var loggedIn: Boolean = false

    /**
     * Every failure path reports "24" with the error text through onLoginError; on success the
     * user id and name from the response's data object are passed on.
     */
    fun login(activity: Activity, listener: LoginListener) {
        val TAG = "GSQooLoginManager"

        // Stored before the classpath check, so when the SDK is absent the listener is still kept
        // but receives no callback.
        listenerRef = WeakReference(listener)

        // The QooApp SDK is optional; skip when it is not on the classpath
        try {
            Class.forName("com.qooapp.opensdk.QooAppOpenSDK")
        } catch (ex: Exception) {
            Log.w(TAG, "ex ${ex.message}")
            return
        }

        // A failed initialize leaves the flag false, so the next login tries to initialize again.
        if (!initialized) {
            QooAppOpenSDK.initialize(object : QooAppCallback {
                override fun onError(response: String) {
                    Log.d(TAG, "onError $response")
                    listenerRef?.get()?.onLoginError("24", response)
                }

                override fun onSuccess(response: String) {
                    Log.d(TAG, "init onSuccess")
                    initialized = true
                    QooAppOpenSDK.getInstance().login(object : QooAppCallback {
                        override fun onError(response: String) {
                            Log.w(TAG, response)
                            listenerRef?.get()?.onLoginError("24", response)
                        }

                        override fun onSuccess(response: String) {
                            Log.d(TAG, response)
                            loggedIn = true
                            try {
                                val data = JSONObject(response).optJSONObject("data")
                                if (data != null) {
                                    // getString throws when name or user_id is missing, and the
                                    // catch below turns that into a login error.
                                    val nickname = data.getString("name")
                                    val userid = data.getString("user_id")
                                    listenerRef?.get()?.onLoginSuccess(userid, nickname, "null", "", "24")
                                } else {
                                    listenerRef?.get()?.onLoginError("24", "data is null")
                                }
                            } catch (e: Exception) {
                                listenerRef?.get()?.onLoginError("24", e.message)
                            }
                        }
                    }, activity)
                }
            }, activity)

        } else {
            // Handles success and errors the same way as the post-initialize path above.
            QooAppOpenSDK.getInstance().login(object : QooAppCallback {
                override fun onError(response: String) {
                    Log.w(TAG, response)
                    listenerRef?.get()?.onLoginError("24", response)
                }

                override fun onSuccess(response: String) {
                    Log.d(TAG, response)
                    loggedIn = true
                    try {
                        val data = JSONObject(response).optJSONObject("data")
                        if (data != null) {
                            val nickname = data.getString("name")
                            val userid = data.getString("user_id")
                            listenerRef?.get()?.onLoginSuccess(userid, nickname, "null", "", "24")
                        } else {
                            listenerRef?.get()?.onLoginError("24", "data is null")
                        }
                    } catch (e: Exception) {
                        listenerRef?.get()?.onLoginError("24", e.message)
                    }
                }
            }, activity)
        }
    }

    /**
     * The listener hears about a logout only on success, through logout(); initialize or logout
     * errors are only logged.
     */
    fun logout(activity: Activity, listener: LoginListener) {
        val TAG = "GSQooLoginManager"

        listenerRef = WeakReference(listener)
        // Cleared before the classpath check, so the flag drops even when the SDK is missing.
        loggedIn = false

        // The QooApp SDK is optional; skip when it is not on the classpath
        try {
            Class.forName("com.qooapp.opensdk.QooAppOpenSDK")
        } catch (ex: Exception) {
            Log.w(TAG, "ex ${ex.message}")
            return
        }

        if (!initialized) {
            QooAppOpenSDK.initialize(object : QooAppCallback {
                override fun onError(response: String) {
                    Log.d(TAG, "onError $response")
                    Log.d(TAG, "logout error $response")
                }

                override fun onSuccess(response: String) {
                    Log.d(TAG, "init onSuccess")
                    // An initialize done here also counts for later logins, which then go straight
                    // to login.
                    initialized = true
                    QooAppOpenSDK.getInstance().logout(object : QooAppCallback {
                        override fun onError(response: String?) {
                            Log.w(TAG, "qooAppLogout error $response")
                        }

                        override fun onSuccess(response: String?) {
                            Log.d(TAG, "qooAppLogout onSuccess")
                            listenerRef?.get()?.logout()
                        }
                    }, activity)
                }
            }, activity)

        } else {
            QooAppOpenSDK.getInstance().logout(object : QooAppCallback {
                override fun onError(response: String?) {
                    Log.w(TAG, "qooAppLogout error $response")
                }

                override fun onSuccess(response: String?) {
                    Log.d(TAG, "qooAppLogout onSuccess")
                    listenerRef?.get()?.logout()
                }
            }, activity)
        }
    }
}
