/*
 * Holds the state and callbacks for the PPID login type in the account center. applyParams
 * receives parameters and decides whether the bind option is offered. refreshView then shows or
 * hides that row and fills in the username. Tapping bind opens WebActivity for a result with
 * request code 506, and onActivityResult turns the returned id into a bind request whose reply
 * PpidBindCallback handles. Because this is a singleton object, its flags last for the whole
 * process rather than one activity.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.gamesdk.core.AccountCache
import com.priretia.AccountManager
import com.priretia.AuthBaseFragment
import com.priretia.ConfigReader
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.http.SDKHttpUtils
import com.torrora.android.sdk.http.bean.InitData

object PpidLoginHandler : LoginManager {
    private var ppidLoginEnabled = false
    private var firebaseToken: String? = null

    /**
     * The view argument is not read; the request code 506 must match the one checked in
     * onActivityResult, or the result is ignored.
     */
    private fun openBindPage(activity: BaseActivity, view: View) {
        val ppidUrl = "https://account.example/web/login.aspx?id=siteid&gsid=" + ConfigReader.getMetaData(activity, "GS_ID") + "&output=html"
        WebActivity.start(activity, ppidUrl, 506)
    }
    override fun refreshView(activity: BaseActivity) {
        val ppidView: View? = activity.findViewById(R.id.accountCenter_ppid)
        // A missing user, bind info or bdPPID entry in the chain counts as not bound, so the row
        // can still show for a user with no bind data.
        val isAlreadyBound = (AccountManager.userData?.bindInfo?.bdPPID?.isBind == true)

        if (!isAlreadyBound && ppidLoginEnabled) {
            ppidView?.visibility = View.VISIBLE
            var bindButton = activity.findViewById<TextView>(R.id.tv_ppid_bind)
            bindButton?.setOnClickListener { openBindPage(activity,it) }
        } else {
            ppidView?.visibility = View.GONE
        }

        // Update user info
        val usernameText = activity.findViewById<TextView>(R.id.tv_user_name)
        usernameText?.let {
            val userData = AccountManager.userData
            if (userData != null) {
                it.text = userData.username
            }
        }
        val nicknameText = activity.findViewById<TextView>(R.id.tv_nick_name)
        // The nickname field is hidden on every refresh whatever the user data holds.
        nicknameText?.visibility = View.GONE

    }

    override fun onActivityResult(activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful return from the page opened by openBindPage counts; a cancelled page
        // or other request codes fall through with no request.
        if (requestCode == 506 && resultCode == Activity.RESULT_OK && data != null) {
            val ppidUserOpenId = data.getStringExtra("id")
            // Relies on a logged-in user and an "id" extra; if either is null, the non-null
            // assertions throw before any request is sent.
            val requestData = hashMapOf<String, Any>(
                "uid" to AccountManager.userData!!.uid,
                "userOpenId" to ppidUserOpenId!!,
                "otherAccountName" to "",
                "openType" to "20",
                "access_token" to "null",
                "appToken" to ""
                )
            SDKHttpUtils.post("/v1/auth/userBindOtherSdk",requestData, PpidBindCallback())
        }
    }

    override fun applyParams(params: Map<String, Any>) {
        // Any non-null value under this key turns off email login, but ppidLoginEnabled changes
        // only when the value is a List; a list holding "20" enables it, and a list without "20"
        // disables it.
        val loginTypesList = params["loginTypesList"]
        if (loginTypesList != null) {
            if (loginTypesList is List<*>) {
                ppidLoginEnabled = loginTypesList.contains("20")
            }
            InitData.showEmailLogin = false
        }

        // The local shadows the field, which is why the assignment goes through the object name.
        val firebaseToken = params["firebaseToken"]
        if (firebaseToken != null) {
            PpidLoginHandler.firebaseToken = firebaseToken.toString()
        }



        // The value must be a Boolean or absent; the nullable cast fails on any other type.
        val unbindSuccess = params["unbindSuccess"] as Boolean?
        if (unbindSuccess != null && unbindSuccess) {
            AccountCache.getInstance().reset()
        }

        val loginSuccess = params["loginSuccess"]
        if (loginSuccess != null) {
            if (!TextUtils.isEmpty(PpidLoginHandler.firebaseToken)) {

            }
        }
    }

    fun isPpidLoginEnabled() : Boolean {
        return ppidLoginEnabled
    }


    override fun createLoginFragment(): AuthBaseFragment {
        return LoginFragment()
    }

    override fun onExit(activity: Activity) {
        // No action needed for this login type
    }
}
