package com.priretia

import org.json.JSONObject

abstract class BaseVerificationPresenter<V : BaseVerificationPresenter.CodeSentListener>(
    view: V
) : BaseAccountPresenter<V>(view) {

    interface CodeSentListener {
        /**
         * 验证码已发送
         *
         * @param email 被发送邮箱
         * @param type  类型
         */
        fun onCodeSent(email: String, type: Int)

        /**
         * 验证码发送失败
         *
         * @param email 被发送邮箱
         * @param type  类型
         * @param error 错误信息
         */
        fun onCodeFailed(email: String, type: Int, error: String)
    }

    /**
     * 发送验证码
     *
     * @param email 邮箱
     * @param type  获取验证码类型
     */
    fun sendVerificationCode(email: String, type: Int) {
        // Both callbacks echo email and type so a listener can tell which request finished.
        AccountApi.sendEmailCode(email, type, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // getView may be null once the view is gone; the result is then dropped.
                getView()?.onCodeSent(email, type)
            }

            override fun onFailed(error: ApiError) {
                // Only the error message is passed on, not the full ApiError.
                getView()?.onCodeFailed(email, type, error.errorMessage)
            }
        })
    }
}
