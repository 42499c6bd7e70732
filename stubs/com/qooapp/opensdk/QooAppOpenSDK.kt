// Stand-in for the QooApp SDK: asks the QooApp app to sign in and answers {"data":{"user_id","name"}} from its result.
package com.qooapp.opensdk

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.qooapp.opensdk.common.QooAppCallback
import org.json.JSONObject

class QooAppOpenSDK private constructor() {
    fun login(callback: QooAppCallback, activity: Activity) {
        val registry = (activity as? ComponentActivity)?.activityResultRegistry ?: return callback.onError("no activity result registry")
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = registry.register("qooapp", ActivityResultContracts.StartActivityForResult()) {
            launcher?.unregister()
            val data = it.data
            if (it.resultCode == Activity.RESULT_OK && data?.getStringExtra("user_id") != null) {
                val user = JSONObject().put("user_id", data.getStringExtra("user_id")).put("name", data.getStringExtra("name").orEmpty())
                callback.onSuccess(JSONObject().put("data", user).toString())
            } else {
                callback.onError(data?.getStringExtra("error") ?: "cancel")
            }
        }
        try {
            launcher.launch(Intent("com.qooapp.AUTH"))
        } catch (e: Exception) {
            launcher.unregister()
            callback.onError(e.message)
        }
    }

    /** The QooApp app keeps the session; signing out here has nothing to clear. */
    fun logout(callback: QooAppCallback, activity: Activity) = callback.onSuccess("{}")

    companion object {
        private val instance = QooAppOpenSDK()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun initialize(callback: QooAppCallback, activity: Activity) = callback.onSuccess("{}")
    }
}
