/*
 * Switches the signed-in account to a saved third-party login picked by the "uid" intent extra.
 * onCreate looks up the saved info in ThirdInfoManager and hands it to the presenter's
 * loginByOtherSdk. The presenter answers through onLoginSuccess or onLoginFailed. Each failure
 * goes through notifyFailure, which tells the switch-account listener, hides loading and finishes.
 * Old account data is cleared only once the new uid is known to differ from the current one.
 */
package com.torrora.android.sdk.switchaccount

import android.os.Bundle
import android.util.Log
import com.priretia.AccountManager
import com.priretia.ApiError
import com.priretia.EmailAccountStore
import com.priretia.SdkCallbackRegistry
import com.priretia.ThirdPartyLoginPresenter
import com.priretia.ThirdPartyLoginPresenter.ThirdPartyLoginView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.model.ThirdInfoManager
import com.torrora.android.sdk.mvp.MvpBaseActivity

/**
 * 已存在三方登录信息的情况下，切换账户页面
 */
class SwitchAccountWithThirdInfoActivity : MvpBaseActivity<ThirdPartyLoginPresenter>(), ThirdPartyLoginView {

    private val logTag = "GSSWitchThirdAct"

    override fun createPresenter(): ThirdPartyLoginPresenter {
        return ThirdPartyLoginPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loading indicator is shown before any lookup; notifyFailure hides it again on each
        // failure path.
        showLoading("")
        val uid = intent.getStringExtra("uid")
        if (uid != null) {
            val info = ThirdInfoManager.instance.getThirdLoginInfo(uid)
            if (info != null) {
                //开始切换登录
                presenter.loginByOtherSdk(info.openType, info.thirdUid, info.thirdUserName, info.accessToken, info.appToken)
            } else {
                // The failure codes are -1 for no uid, -2 for no saved info, -3 for the same user,
                // and otherwise the ApiError code.
                notifyFailure(-2, "third login info is null")
            }
        } else {
            notifyFailure(-1, "uid is null")
        }
    }

    private fun notifyFailure(code: Int, message: String) {
        Log.d(logTag, "switchLoginFailure: code=$code, message=$message")
        SdkCallbackRegistry.getSwitchAccountListener().onSwitchFailure(code, message)
        dismissLoading()
        finish()
    }

    override fun onLoginSuccess() {
        Log.d(logTag, "onLoginSuccess")
        val loginResultUid = presenter.uid
        val currentUid = AccountManager.userData?.uid
        // If the presenter uid and the current uid are both null they compare equal, so the switch
        // is refused with -3.
        if (loginResultUid == currentUid){
            Log.d(logTag, "The new user is the current user")
            showToast(R.string.hw_user_has_logged)
            presenter.setLoginResult(null)
            notifyFailure(-3, "The new user is the current user")
        } else {
            //清除之前的账号数据
            AccountManager.clearUserData()
            EmailAccountStore.instance.reload()
            //登录成功
            presenter.saveLoginToken()
            SdkCallbackRegistry.getSwitchAccountListener().onSwitchSuccess(AccountManager.buildQGUserData()!!)
            finish()
        }
    }

    override fun onLoginFailed(error: ApiError) {
        notifyFailure(error.code, error.errorMessage)
    }


}
