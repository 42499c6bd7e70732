/*
 * Asks the server to check an emailed verification code by posting the email, the code and
 * sendType. It reports the result to an EmailCodeView: onCodeChecked on success, or showError with
 * the error message on failure.
 */
package com.priretia

import com.torrora.android.sdk.http.SDKHttpUtils
import org.json.JSONObject

class EmailCodePresenter(view: EmailCodeView) : BaseVerificationPresenter<EmailCodePresenter.EmailCodeView>(view) {

    fun checkMailCode(email: String, code: String) {
        val params: MutableMap<String, Any?> = HashMap<String, Any?>()
        params.put("email", email)
        params.put("code", code)
        params.put("sendType", 3)
        SDKHttpUtils.post("/v1/user/ckMailCode", params, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // getView() is nullable. If the view is gone, the result is dropped.
                getView()?.onCodeChecked()
            }

            override fun onFailed(error: ApiError) {
                getView()?.showError(error.message)
            }
        })
    }

    interface EmailCodeView : BaseVerificationPresenter.CodeSentListener {
        fun onCodeChecked()

        fun showError(message: String?)
    }
}
