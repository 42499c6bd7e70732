/*
 * Rebinds the current user's email: rebindEmail sends the old email and its code, the new email
 * and its code, and the current uid to the rebind endpoint. On success the response data goes to
 * AccountManager.parseLoginData before onRebindSuccess runs, so the view is told only after that
 * call returns.
 */
package com.priretia

import com.torrora.android.sdk.http.SDKHttpUtils
import org.json.JSONObject

// 邮箱重新绑定Presenter
class EmailRebindPresenter(view: EmailRebindView) :
    BaseVerificationPresenter<EmailRebindPresenter.EmailRebindView>(view) {

    interface EmailRebindView : BaseVerificationPresenter.CodeSentListener {
        fun onRebindSuccess()
        fun onRebindFailed(errorMessage: String?)
    }

    fun rebindEmail(email: String, code: String,
                    newEmail: String, newCode: String) {
        val params: MutableMap<String, Any> = HashMap()
        // Empty uid when no user data is loaded.
        params["uid"] = AccountManager.userData?.uid ?: ""
        params["email"] = email
        params["code"] = code
        params["newEmail"] = newEmail
        params["newCode"] = newCode
        SDKHttpUtils.request("/v1/auth/reBindMail", params, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // 更新用户数据
                AccountManager.parseLoginData(result.optString("data"), 13)
                getView()?.onRebindSuccess()
            }

            override fun onFailed(error: ApiError) {
                getView()?.onRebindFailed(error.errorMessage)
            }
        })
    }
}
