// Stand-in for TikTok's login kit: asks the TikTok app by an intent of its own making.
package com.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import androidx.activity.result.contract.ActivityResultContracts
import com.torrora.android.sdk.base.BaseActivity
import java.security.MessageDigest
import java.util.UUID

/**
 * TikTok sign-in screen: asks the TikTok app for an authorization code (PKCE) and answers request
 * 1024 with Access_Token (the code) and Code_Verifier, which the server exchanges.
 */
class TikTokLoginHelper : BaseActivity() {
    private val verifier = UUID.randomUUID().toString() + UUID.randomUUID()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            when (it.resultCode) {
                RESULT_OK -> finishWithOK(Intent().putExtra("Access_Token", it.data?.getStringExtra("auth_code")).putExtra("Code_Verifier", verifier))
                RESULT_CANCELED -> finishWithCancel()
                else -> finishWithFail(it.data?.getStringExtra("error").orEmpty())
            }
        }
        val challenge = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        try {
            launcher.launch(Intent("com.tiktok.AUTH").putExtra("code_challenge", challenge))
        } catch (e: Exception) {
            finishWithFail(e.message.orEmpty())
        }
    }

    companion object {
        @JvmStatic
        fun startTikTokLogin(activity: Activity) {
            activity.startActivityForResult(Intent(activity, TikTokLoginHelper::class.java), 1024)
        }
    }
}
