/*
 * Runs Google sign-in through an activity result and reports outcomes to a LoginListener, passing
 * "8" as the login type on each callback. signIn stores the listener in this object and launches
 * the sign-in intent with request code 2526. The host must forward its onActivityResult here; that
 * method matches the code, parses the result and calls back. A failed sign-in also signs the
 * client out, and switchAccount chains a sign-out into a fresh sign-in.
 */
package com.priretia

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.tasks.Task

object GoogleSignInManager {

    /**
     * Shared between signIn and the later onActivityResult. Each signIn replaces it, so only the
     * most recent caller hears the result.
     */
    private var callback: LoginListener? = null

    /**
     * Filled only on a successful sign-in and left unchanged by failures or sign-out.
     */
    @JvmField
    var userId: String = ""
    @JvmField
    var idToken: String = ""

    fun signIn(activity: Activity, callback: LoginListener?) {
        this.callback = callback
        try {
            ConfigReader.checkGoogleConfig(activity)
            // 配置 Google 登录
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(ConfigReader.getMetaData(activity, "google-signin-client_id"))
                .requestId()
                .build()

            // 使用 Google 创建并构建登录客户端
            val signInClient = GoogleSignIn.getClient(activity, gso)
            val signInIntent = signInClient.signInIntent
            activity.startActivityForResult(signInIntent, 2526)
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.onLoginError("8", "start signIn Intent exception:${e.message}")
        }
    }

    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Google Sign-in
        if (requestCode == 2526) {
            // Results for other request codes fall through untouched, so the host can pass every
            // activity result here.
            if (data == null) {
                callback?.onLoginError("8", "onActivityResult data is null")
                return
            }
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (result != null) {
                handleSignInResult(activity, result)
            } else {
                callback?.onLoginError("8", "getSignInResultFromIntent is null")
            }
        }
    }

    private fun handleSignInResult(activity: Activity, result: GoogleSignInResult) {
        Log.d(
            "GSGoogleLoginManager",
            "handleSignInResult: " + result.isSuccess + "/" + result.status.statusCode
        )
        if (result.isSuccess) {
            val account = result.signInAccount
            if (account == null) {
                callback?.onLoginError("8", "acct is null")
                return
            }
            // Both values are asserted non-null, so a missing id or token throws rather than
            // reaching onLoginError.
            userId = account.id!!
            idToken = account.idToken!!
            callback?.onLoginSuccess(userId, account.displayName, idToken, "", "8")
        } else {
            // Status 12501 is reported as a cancel and every other failure status as an error.
            // Either way the client is then signed out with no listener, so no logout callback
            // follows.
            if (result.status.statusCode == 12501) {
                callback?.onLoginCancel("8")
            } else {
                callback?.onLoginError("8", "${result.status}")
            }
            signOut(activity, null)
        }
    }

    fun switchAccount(activity: Activity, callback: LoginListener?) {
        // signOut only starts an asynchronous task, so the new sign-in intent is launched without
        // waiting for the sign-out to finish.
        signOut(activity, null)
        signIn(activity, callback)
    }

    fun signOut(activity: Activity, callback: LoginListener?) {
        try {
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(ConfigReader.getMetaData(activity, "google-signin-client_id"))
                .requestId()
                .build()

            val signInClient = GoogleSignIn.getClient(activity, gso)
            signInClient.signOut()
                .addOnCompleteListener { task ->
                    onSignOutComplete(callback, task)
                }
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.onLoginError("8", "logout exception:${e.message}")
        }
    }

    private fun onSignOutComplete(callback: LoginListener?, task: Task<Void>) {
            // The task's outcome is not checked; logout is called whenever the sign-out completes.
            callback?.logout()
    }
}
