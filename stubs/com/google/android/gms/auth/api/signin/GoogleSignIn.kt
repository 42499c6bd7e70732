// Stand-in for Google sign-in: the sign-in intent for the Google app, its options and the answer.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInAccount(val id: String?, val idToken: String?, val displayName: String?)

class GoogleSignInResult(val status: Status, val signInAccount: GoogleSignInAccount?) {
    val isSuccess: Boolean get() = status.isSuccess && signInAccount != null
}

class GoogleSignInOptions private constructor(val clientId: String?) {
    class Builder(options: GoogleSignInOptions) {
        private var clientId = options.clientId
        fun requestEmail() = this
        fun requestId() = this
        fun requestIdToken(clientId: String?) = apply { this.clientId = clientId }
        fun build() = GoogleSignInOptions(clientId)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null)
    }
}

class GoogleSignInClient(private val options: GoogleSignInOptions) {
    val signInIntent: Intent get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("client_id", options.clientId)

    /** The Google app keeps the account; signing out here has nothing to clear. */
    fun signOut(): Task<Void> = Tasks.forResult(null)
}

object GoogleSignIn {
    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(options)
}
