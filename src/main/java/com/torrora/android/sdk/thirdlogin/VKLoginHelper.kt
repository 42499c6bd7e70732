/*
 * Runs VK ID authorization as soon as it is created and finishes with a result. The result is OK
 * with uid and token, cancel when the user cancels, or fail with the error description.
 * startVkLogin opens it for a result with request code 1211, so the caller's onActivityResult
 * receives the outcome.
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.vk.id.AccessToken
import com.vk.id.VKID
import com.vk.id.VKIDAuthFail

class VKLoginHelper : BaseActivity() {

    companion object{
        @JvmStatic
        fun startVkLogin(activity: Activity) {
            val starter = Intent(activity, VKLoginHelper::class.java)
            activity.startActivityForResult(starter, 1211)
        }
    }

    fun authorize(context:FragmentActivity){
        // A new VKID is built on each call, bound to the given activity.
        val vkid = VKID(context)
        vkid.authorize(context, object : VKID.AuthCallback {
            override fun onFail(fail: VKIDAuthFail) {
                // Only Canceled counts as a cancel; every other failure passes its description to
                // finishWithFail.
                if (fail is VKIDAuthFail.Canceled) {
                    Log.d("GSVKLogin", "cancel")
                    finishWithCancel()
                } else {
                    Log.w("GSVKLogin", "error " + fail.description)
                    finishWithFail(fail.description)
                }
            }

            override fun onSuccess(accessToken: AccessToken) {
                val userId = accessToken.userID
                val token:String = accessToken.token
                Log.d("GSVKLogin", "onSuccess userid=$userId")
                val intent = Intent()
                intent.putExtra("uid", userId)
                intent.putExtra("token", token)
                finishWithOK(intent)
            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        showLoading("")
        // The activity passes itself, so BaseActivity must be a FragmentActivity. The loading
        // indicator shown above stays up until a callback finishes the activity.
        authorize(this)
    }

}
