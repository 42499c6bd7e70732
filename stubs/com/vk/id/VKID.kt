// Stand-in for VK ID: asks the VK app to sign in and reads its answer (extras uid, token; error).
package com.vk.id

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

class AccessToken(val token: String, val userID: Long)

sealed class VKIDAuthFail(val description: String) {
    class Canceled : VKIDAuthFail("canceled")
    class FailedApiCall(description: String) : VKIDAuthFail(description)
}

class VKID(context: Context) {
    interface AuthCallback {
        fun onSuccess(accessToken: AccessToken)
        fun onFail(fail: VKIDAuthFail)
    }

    fun authorize(activity: ComponentActivity, callback: AuthCallback) {
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = activity.activityResultRegistry.register("vkid", ActivityResultContracts.StartActivityForResult()) {
            launcher?.unregister()
            val token = it.data?.getStringExtra("token")
            when {
                it.resultCode == Activity.RESULT_OK && token != null -> callback.onSuccess(AccessToken(token, it.data!!.getLongExtra("uid", 0)))
                it.resultCode == Activity.RESULT_CANCELED -> callback.onFail(VKIDAuthFail.Canceled())
                else -> callback.onFail(VKIDAuthFail.FailedApiCall(it.data?.getStringExtra("error") ?: "no token"))
            }
        }
        try {
            // Sends a bare intent with no app ID or OAuth parameters, whereas the real SDK runs an
            // OAuth flow through the VK app or a browser.
            launcher.launch(Intent("com.vk.id.AUTH"))
        } catch (e: Exception) {
            launcher.unregister()
            callback.onFail(VKIDAuthFail.FailedApiCall(e.message.orEmpty()))
        }
    }
}
