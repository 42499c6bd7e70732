// Stand-in for Google sign-in's Auth entry: reads the sign-in answer that the Google app hands back.
package com.google.android.gms.auth.api

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.Status

object Auth {
    @JvmField
    val GoogleSignInApi = SignInApi()

    /** The answer carries id, idToken and displayName, or a statusCode (12501: cancelled). */
    class SignInApi {
        fun getSignInResultFromIntent(data: Intent): GoogleSignInResult? {
            val id = data.getStringExtra("id")
            val account = id?.let { GoogleSignInAccount(it, data.getStringExtra("idToken"), data.getStringExtra("displayName").orEmpty()) }
            return GoogleSignInResult(Status(data.getIntExtra("statusCode", if (id != null) 0 else 12501)), account)
        }
    }
}
