// Stand-in for Facebook login: asks the Facebook app to sign in and reads its answer (extras user_id, access_token; error).
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    /** The signed-in user, null after logOut. */
    var currentAccessToken: AccessToken? = null
        private set

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        callbackManager.registerCallback(REQUEST_CODE) { resultCode, data ->
            val token = data?.getStringExtra("access_token")
            when {
                resultCode == Activity.RESULT_OK && token != null ->
                    callback.onSuccess(LoginResult(AccessToken(token, data.getStringExtra("user_id").orEmpty()).also { currentAccessToken = it }))
                resultCode == Activity.RESULT_CANCELED -> callback.onCancel()
                else -> callback.onError(FacebookException(data?.getStringExtra("error") ?: "no access token"))
            }
        }
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        // Sign-in here needs an app that handles this intent action, otherwise
        // startActivityForResult throws, whereas Facebook's SDK falls back to its own web login.
        activity.startActivityForResult(Intent("com.facebook.login.AUTH").putExtra("scope", permissions.joinToString(",")), REQUEST_CODE)
    }

    fun logOut() {
        currentAccessToken = null
    }

    companion object {
        private const val REQUEST_CODE = 64206
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
