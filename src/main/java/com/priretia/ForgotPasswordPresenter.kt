/*
 * Handles forgotten passwords in two steps: sendEmailCode asks AccountApi for a code, then
 * resetPassword submits the email, code and new password through AccountApi.submitEmailCode.
 * Unlike AccountPresenter, the reset step hands the raw JSONObject or ApiError to the view instead
 * of only a message.
 */
package com.priretia

import org.json.JSONObject

// 忘记密码Presenter
class ForgotPasswordPresenter(view: ForgotPasswordView) :
    BaseAccountPresenter<ForgotPasswordPresenter.ForgotPasswordView>(view) {

    interface ForgotPasswordView {
        fun onCodeSent()
        fun onCodeSendFailed(errorMessage: String?)
        fun onResetSuccess(result: JSONObject)
        fun onResetFailed(error: ApiError)
    }

    /**
     * The type value is passed on to AccountApi unchanged.
     */
    fun sendEmailCode(email: String, type: Int) {
        AccountApi.sendEmailCode(email, type, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                getView()?.onCodeSent()
            }

            override fun onFailed(error: ApiError) {
                getView()?.onCodeSendFailed(error.errorMessage)
            }
        })
    }

    fun resetPassword(email: String, code: String, password: String) {
        AccountApi.submitEmailCode(email, code, password, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                getView()?.onResetSuccess(result)
            }

            override fun onFailed(error: ApiError) {
                getView()?.onResetFailed(error)
            }
        })
    }
}
