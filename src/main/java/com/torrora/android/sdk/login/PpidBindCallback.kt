/*
 * Handles the reply to the bind request that PpidLoginHandler posts. On success it reloads login
 * data from the reply's "data" field, marks the session logged in and broadcasts a user-info
 * update. On failure it posts an alert with the error message.
 */
package com.torrora.android.sdk.login

import com.priretia.ActionEvent
import com.priretia.ApiError
import com.priretia.AccountManager
import com.sdk.common.EventDispatcher
import com.priretia.HttpCallback
import org.json.JSONObject

class PpidBindCallback : HttpCallback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        AccountManager.parseLoginData(result.optString("data"), 13)
        AccountManager.setLoggedIn(true)
        EventDispatcher.getDefault().post(ActionEvent("action.userinfo_update"))
    }

    override fun onFailed(error: ApiError) {
        EventDispatcher.getDefault().post(ActionEvent("action.show_alert", error.message))
    }


}
