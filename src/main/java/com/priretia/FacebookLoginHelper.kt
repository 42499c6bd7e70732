/*
 * Registers one callback with the shared LoginManager when constructed and forwards its results to
 * whichever LoginListener was set last. The host must pass its activity results to
 * onActivityResult, or no result arrives. A success reports the Facebook user id and access token,
 * with empty strings in the second and fourth places, and open type "6".
 */
package com.priretia

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

/** Facebook sign-in through the Facebook login SDK, open type "6". */
class FacebookLoginHelper {
    private var listener: LoginListener? = null
    private val callbackManager = CallbackManager.Factory.create()

    init {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                listener?.onLoginSuccess(result.accessToken.userId, "", result.accessToken.token, "", "6")
            }

            override fun onCancel() {
                listener?.onLoginCancel("6")
            }

            override fun onError(error: FacebookException) {
                listener?.onLoginError("6", error.message.orEmpty())
            }
        })
    }

    fun setListener(listener: LoginListener) {
        this.listener = listener
    }

    /**
     * This and setCallback only call setListener, so a later call replaces the earlier listener.
     */
    fun setLoginCallback(listener: LoginListener) = setListener(listener)

    fun setCallback(listener: LoginListener) = setListener(listener)

    fun login(activity: Activity?) {
        // A null activity does nothing, and no listener call follows.
        activity?.let { LoginManager.getInstance().logInWithReadPermissions(it, listOf("public_profile")) }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    fun logout() {
        LoginManager.getInstance().logOut()
        // The listener hears of the logout after the Facebook session is cleared.
        listener?.logout()
    }
}
