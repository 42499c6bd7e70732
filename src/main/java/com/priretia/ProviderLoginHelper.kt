// Stand-in for the Twitter, LINE, Naver, Apple and TapTap sign-in SDKs: asks the provider's app by an intent of its own making.
package com.priretia

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Sign-in through a provider's app: [action] asks it for the user, and it answers as an activity
 * result (extras uid, name, token, secret; error on failure), taken through the activity's result
 * registry. The identity goes to the listener with [openType].
 */
abstract class ProviderLoginHelper(private val openType: String, private val action: String) {
    private var listener: LoginListener? = null

    fun init(activity: Activity, listener: LoginListener) = setListener(listener)

    fun setListener(listener: LoginListener) {
        this.listener = listener
    }

    fun setLoginCallback(listener: LoginListener) = setListener(listener)

    fun setCallback(listener: LoginListener) = setListener(listener)

    fun startLogin(activity: Activity?) = login(activity)

    fun login(activity: Activity?) {
        val registry = (activity as? ComponentActivity)?.activityResultRegistry ?: return
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = registry.register("gs_login_$openType", ActivityResultContracts.StartActivityForResult()) {
            launcher?.unregister()
            val data = it.data
            when (it.resultCode) {
                Activity.RESULT_OK -> listener?.onLoginSuccess(
                    data?.getStringExtra("uid").orEmpty(), data?.getStringExtra("name").orEmpty(),
                    data?.getStringExtra("token").orEmpty(), data?.getStringExtra("secret").orEmpty(), openType
                )
                Activity.RESULT_CANCELED -> listener?.onLoginCancel(openType)
                else -> listener?.onLoginError(openType, data?.getStringExtra("error").orEmpty())
            }
        }
        try {
            launcher.launch(Intent(action))
        } catch (e: Exception) {
            launcher.unregister()
            listener?.onLoginError(openType, e.message.orEmpty())
        }
    }

    /** The answer comes through the result registry, so a forwarded result needs nothing here. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    /** The provider's app keeps the session; the listener hears that this side signed out. */
    fun logout(activity: Activity? = null) {
        listener?.logout()
    }
}

/** Twitter (X) sign-in, open type "10". */
class TwitterLoginHelper : ProviderLoginHelper("10", "com.twitter.android.AUTH")

/** LINE sign-in, open type "11". */
class LineLoginHelper : ProviderLoginHelper("11", "jp.naver.line.android.AUTH")

/** Naver sign-in, open type "9". */
class NaverLoginHelper : ProviderLoginHelper("9", "com.nhn.android.search.AUTH")

/** Sign in with Apple, open type "22". */
class AppleLoginHelper : ProviderLoginHelper("22", "com.apple.AUTH")

/** TapTap account sign-in, open type "21": the MAC key travels as the app token. */
class TapTapLoginHelper : ProviderLoginHelper("21", "com.taptap.AUTH") {
    fun login(activity: Activity, listener: LoginListener) {
        setListener(listener)
        login(activity)
    }
}
