/*
 * Logs in with a third-party account: loginByOtherSdk builds the parameters, adjusts them by
 * openType and posts them to the other-SDK login endpoint. On success the raw response is stored
 * before the view is told, so saveLoginToken and uid only have data after a successful login.
 */
package com.priretia

import com.google.gson.Gson
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.http.SDKHttpUtils
import com.torrora.android.sdk.http.bean.LoginData
import org.json.JSONObject

// 第三方账号登录Presenter
class ThirdPartyLoginPresenter(view: ThirdPartyLoginView) :
    BaseAccountPresenter<ThirdPartyLoginPresenter.ThirdPartyLoginView>(view) {

    private var loginResult: JSONObject? = null

    interface ThirdPartyLoginView {
        fun onLoginSuccess()
        fun onLoginFailed(error: ApiError)
    }

    fun loginByOtherSdk(openType: String, userOpenId: String, otherAccountName: String?,
                        accessToken: String, appToken: String) {
        // 跟踪登录开始
        LoginAnalytics.trackStart(openType)
        
        val params: MutableMap<String, Any> = HashMap()
        params["openType"] = openType
        params["userOpenId"] = userOpenId
        params["otherAccountName"] = otherAccountName ?: ""
        params["access_token"] = accessToken
        params["appToken"] = appToken
        // For openType 21 and 27, appToken moves into mac_key or code_verifier and is sent empty;
        // 17 only adds oauthType; any other type sends appToken unchanged.
        if ("21" == openType) {
            params["mac_key"] = appToken
            params["appToken"] = ""
        } else if ("27" == openType) {
            params["code_verifier"] = appToken
            params["appToken"] = ""
        } else if ("17" == openType) {
            params["oauthType"] = "Oauth2"
        }
        // prereg is added only when AgreementStore.isPrereg is true for the current channel.
        if (AgreementStore.isPrereg(QGSdk.getInstance().channel)) {
            params["prereg"] = "1"
        }
        SDKHttpUtils.request("/v1/user/userLoginByOtherSdk", params, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                setLoginResult(result)
                // 跟踪登录成功
                LoginAnalytics.trackSuccess(openType)
                getView()?.onLoginSuccess()
            }

            override fun onFailed(error: ApiError) {
                // 跟踪登录失败
                LoginAnalytics.trackFailed(openType, error.errorMessage)
                getView()?.onLoginFailed(error)
            }
        })
    }

    fun setLoginResult(result: JSONObject?) {
        loginResult = result
    }

    /**
     * Does nothing until a result is stored, then passes its data string to
     * AccountManager.parseLoginData.
     */
    fun saveLoginToken() {
        loginResult?.let { result ->
            AccountManager.parseLoginData(result.optString("data"), 13)
        }
    }

    /**
     * Parses the stored data with Gson on each read. It yields an empty string when no result is
     * stored, when parsing throws, or when userData or uid is null.
     */
    val uid: String
        get() = loginResult?.let { result ->
            var uid: String? = ""
            try {
                val loginData = Gson()
                    .fromJson(result.optString("data"), LoginData::class.java)
                uid = loginData?.userData?.uid
            } catch (e: Exception) {
                // 忽略异常
            }
            // 如果成员是 null，返回空字符串
            uid ?: ""
        } ?: ""

}
