/*
 * Drives account actions for an AccountView: each public method starts one request through
 * AccountApi or SDKHttpUtils and maps its callback onto a view method. Login, auth-token login,
 * guest login and third-party binding also report start, success and failure to
 * AccountEventTracker, logging the start before the request is sent. Results reach the view
 * through getView()?., so a callback that arrives while getView() returns null is dropped.
 * Invite-code failures leave the view untouched and are posted as an event instead. No request
 * result is stored by this class.
 */
package com.priretia

import com.sdk.common.EventDispatcher
import com.torrora.android.sdk.http.SDKHttpUtils
import org.json.JSONObject

// 账号管理Presenter
class AccountPresenter(view: AccountView) :
    BaseAccountPresenter<AccountPresenter.AccountView>(view) {

    /**
     * onRequestSuccess and onRequestFailed are shared by login, guest login, password reset, email
     * binding, invite code and account binding, so the view cannot tell from the call alone which
     * action finished.
     */
    interface AccountView {
        fun onRequestSuccess()
        fun onRequestFailed(error: String?)

        /**
         * Only loginByAuthToken reports failure here instead of through onRequestFailed.
         */
        fun onAuthFailed(error: String?)

        /**
         * Receives the same email and type that were passed to sendEmailCode, so the view can
         * match a reply to its request.
         */
        fun onCodeSent(email: String, type: Int)
        fun onCodeSendFailed(email: String, type: Int, error: String?)
    }

    fun loginByAuthToken(authToken: String) {
        // 跟踪授权登录开始
        AccountEventTracker.authLoginStart()
        
        AccountApi.loginByAuthToken(authToken, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // 跟踪授权登录成功
                AccountEventTracker.authLoginSuccess()
                getView()?.onRequestSuccess()
            }

            override fun onFailed(error: ApiError) {
                // 跟踪授权登录失败
                AccountEventTracker.authLoginFailed(error.errorMessage)
                getView()?.onAuthFailed(error.errorMessage)
            }
        })
    }

    fun resetPassword(
        email: String, verifyNumber: String,
        newPassword: String
    ) {
        AccountApi.resetPassword(email, verifyNumber, newPassword, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                getView()?.onRequestSuccess()
            }

            override fun onFailed(error: ApiError) {
                getView()?.onRequestFailed(error.errorMessage)
            }
        })
    }

    fun activateInviteCode(code: String) {
        val params: MutableMap<String, Any> = HashMap()
        params["activeCode"] = code
        // With no user data loaded, the uid is sent as an empty string rather than left out.
        params["uid"] = AccountManager.userData?.uid ?: ""
        SDKHttpUtils.request("/v1/auth/activePlayer", params, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                getView()?.onRequestSuccess()
            }

            // Failure never reaches the view; the ActionEvent carries the same action string that
            // InviteCodeFragment.onEvent matches on.
            override fun onFailed(error: ApiError) {
                // 这里只发出错误消息
                EventDispatcher.getDefault().post(
                    ActionEvent(
                        "action.active_invite_code",
                        error.errorMessage
                    )
                )
            }
        })
    }

    fun sendEmailCode(email: String, type: Int) {
        AccountApi.sendEmailCode(email, type, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                getView()?.onCodeSent(email, type)
            }

            override fun onFailed(error: ApiError) {
                getView()?.onCodeSendFailed(
                    email, type,
                    error.errorMessage
                )
            }
        })
    }

    fun login(account: String, password: String) {
        // 跟踪登录开始
        AccountEventTracker.loginStart()
        
        AccountApi.login(account, password, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // 跟踪登录成功
                AccountEventTracker.loginSuccess()
                getView()?.onRequestSuccess()
            }

            override fun onFailed(error: ApiError) {
                // 跟踪登录失败
                AccountEventTracker.loginFailed(error.errorMessage)
                getView()?.onRequestFailed(error.errorMessage)
            }
        })
    }

    /**
     * Uses AccountApi.submitEmailCode, the same call ForgotPasswordPresenter.resetPassword makes.
     */
    fun bindEmail(email: String, code: String, password: String) {
        AccountApi.submitEmailCode(email, code, password, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                getView()?.onRequestSuccess()
            }

            override fun onFailed(error: ApiError) {
                getView()?.onRequestFailed(error.errorMessage)
            }
        })
    }

    fun bindOtherAccount(openType: String, userOpenId: String, otherAccountName: String?,
                         accessToken: String, appToken: String) {
        // Start is tracked for this openType before the request, and the callback tracks the
        // outcome under the same openType.
        AccountEventTracker.bindOtherStart(openType)
        AccountApi.bindOtherAccount(openType, userOpenId, otherAccountName, accessToken, appToken, OtherSdkBindCallback(openType, this))
    }

    /**
     * Named callback that keeps the openType for tracking and holds a reference to the presenter
     * for as long as the callback itself is held.
     */
    private class OtherSdkBindCallback(private val openType: String, private val presenter: AccountPresenter) : HttpCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {

            AccountEventTracker.bindOtherSuccess(openType)
            presenter.getView()?.onRequestSuccess()
        }

        override fun onFailed(error: ApiError) {

            AccountEventTracker.bindOtherFailed(openType, error.errorMessage)
            presenter.getView()?.onRequestFailed(error.errorMessage)
        }
    }

    fun guestLogin() {
        AccountEventTracker.guestLoginStart()

        AccountApi.guestLogin(object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {

                AccountEventTracker.guestLoginSuccess()
                getView()?.onRequestSuccess()
            }

            override fun onFailed(error: ApiError) {

                AccountEventTracker.guestLoginFailed(error.errorMessage)
                getView()?.onRequestFailed(error.errorMessage)
            }
        })
    }

}
