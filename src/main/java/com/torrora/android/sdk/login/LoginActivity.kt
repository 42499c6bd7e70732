/*
 * Each screen request records its kind in pending and shows the loader, so that the presenter's
 * callback for that request is routed to the right ending. Account, email-code and third-party
 * requests go through three presenters, and each presenter answers through the view interface this
 * activity implements. A finished login passes through afterLogin, which picks the invite-code
 * screen, the refund screen or the game's success call. A login ends in end, which tells the game
 * at most once. A bind ends in bound, which tells the game through the bind callback and never
 * through end.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.priretia.AccountManager
import com.priretia.AccountPresenter
import com.priretia.ActionEvent
import com.priretia.ApiError
import com.priretia.AuthFlowListener
import com.priretia.BindEmailWithoutCodeFragment
import com.priretia.EmailAccountStore
import com.priretia.EmailBindListener
import com.priretia.FacebookLoginHelper
import com.priretia.ForgotPasswordPresenter
import com.priretia.GoogleSignInManager
import com.priretia.InviteCodeFragment
import com.priretia.InviteCodeListener
import com.priretia.LoginHostCallback
import com.priretia.LoginListener
import com.priretia.ResetPasswordFragment
import com.priretia.SdkCallbackRegistry
import com.priretia.SendCodeFragment
import com.priretia.ThirdPartyLoginPresenter
import com.priretia.ToastUtil
import com.sdk.common.EventDispatcher
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.model.ThirdInfoManager
import com.torrora.android.sdk.refund.RefundRePayActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import com.priretia.LoginFragment as EmailLoginFragment

/**
 * The login host. It shows PPID's login screen when PPID login is on, else the full one with
 * email, runs the screens' requests through the presenters and tells the game how the login
 * ended (1 success, 2 cancel, 3 failure). The "auto" extra runs one provider with no screen:
 * "8" Google, "6" Facebook; "bind" shows the bind-email screen instead, "after" the steps after a
 * login made elsewhere. While the user center binds a provider, its answer binds to the account.
 */
class LoginActivity : BaseActivity(), LoginHostCallback, AuthFlowListener, EmailBindListener, InviteCodeListener,
    AccountPresenter.AccountView, ForgotPasswordPresenter.ForgotPasswordView, ThirdPartyLoginPresenter.ThirdPartyLoginView {

    /**
     * Each presenter reports back through the matching view interface this activity implements, so
     * the callbacks below are their results.
     */
    private val accountPresenter = AccountPresenter(this)
    private val forgotPresenter = ForgotPasswordPresenter(this)
    private val thirdPresenter = ThirdPartyLoginPresenter(this)
    /**
     * Read on first use, in onCreate, rather than at construction. A null extra falls to the else
     * branches, so the full login screen shows.
     */
    private val auto by lazy { intent.getStringExtra("auto") }
    /** The account request under way: "email", "guest", "invite", "bind" or "bindOther". */
    private var pending = ""
    /**
     * The typed account, stored in EmailAccountStore after a successful login or reset and handed
     * to ResetPasswordFragment.
     */
    private var email = ""
    /**
     * Kept from the provider's answer until the server accepts the login, then saved under the SDK
     * uid.
     */
    private var thirdInfo: ThirdInfoManager.ThirdLoginInfo? = null

    /** With no screen, a provider's answer ends the login at once. */
    private val autoListener = object : LoginListener() {
        // Goes through the host's onLoginSuccess, so an auto login also binds when AccountManager
        // is binding.
        override fun onLoginSuccess(uid: String?, userName: String?, accessToken: String?, appToken: String?, openType: String) =
            this@LoginActivity.onLoginSuccess(uid, userName, accessToken, appToken, openType)

        override fun onLoginError(openType: String?, message: String?) = end(3, message)

        override fun onLoginCancel(openType: String?) = end(2, "cancel")
    }
    /**
     * Lazy, so the Facebook helper exists only for auto "6", and the same instance later gets
     * onActivityResult.
     */
    private val facebook by lazy { FacebookLoginHelper().apply { setListener(autoListener) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        // A recreated activity keeps its restored fragment. Running the switch again would start a
        // second sign-in or replace that screen.
        if (savedInstanceState != null) return
        when (auto) {
            "8" -> GoogleSignInManager.signIn(this, autoListener)
            "6" -> facebook.login(this)
            "bind" -> show(BindEmailWithoutCodeFragment())
            "after" -> afterLogin()
            else -> showLogin()
        }
        // With no screen shown, the loader is all the user sees until the provider answers.
        if (auto == "8" || auto == "6") showLoading("")
    }

    private fun show(fragment: Fragment) {
        // commitNow puts the fragment in place at once, so findFragmentById in onActivityResult
        // and onCodeSent sees it.
        supportFragmentManager.beginTransaction().replace(R.id.qg_main_content, fragment).commitNow()
    }

    private fun showLogin() = show(if (PpidLoginHandler.isPpidLoginEnabled()) PpidLoginHandler.createLoginFragment() else EmailLoginFragment())

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // In auto mode the provider gets the result. Otherwise the current fragment gets it, since
        // the screen's own provider buttons started the request.
        when (auto) {
            "8" -> GoogleSignInManager.onActivityResult(this, requestCode, resultCode, data)
            "6" -> facebook.onActivityResult(requestCode, resultCode, data)
            else -> supportFragmentManager.findFragmentById(R.id.qg_main_content)?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /** Tells the game once and closes. */
    private fun end(stateCode: Int, message: String?) {
        // The loader closes even when the activity is already finishing.
        dismissLoading()
        // Guards against a second notice, e.g. an error arriving after a cancel has already ended
        // the login.
        if (isFinishing) return
        QGSdk.getInstance().loginFinishNotifyGame(QGUserHolder(stateCode, message))
        finish()
    }

    /**
     * A logged-in account may still need an invite code or owe refunds before the game starts.
     * A login made on the bind screen ends the bind.
     */
    private fun afterLogin() {
        AccountManager.setBinding(false)
        dismissLoading()
        // Order matters: invite code first, then refunds, then success.
        if (AccountManager.userData?.needInviteCode == true) {
            show(InviteCodeFragment())
        } else if (!AccountManager.getRefundInfo().isNullOrEmpty()) {
            // The game is not told here. The refund screen takes over, and this activity finishes
            // without end.
            RefundRePayActivity.start(this)
            finish()
        } else {
            end(1, "success")
        }
    }

    private fun failed(message: String?) {
        // With no screen to return to, a failure ends the login with 3. Otherwise the user stays
        // on the screen and sees the message.
        if (auto == "8" || auto == "6") return end(3, message)
        dismissLoading()
        ToastUtil.show(this, message)
        EventDispatcher.getDefault().post(ActionEvent("action.login_failed"))
    }

    /** A provider bind ends here: the game hears it through the bind callback. */
    private fun bound(ok: Boolean, message: String?) {
        AccountManager.setBinding(false)
        dismissLoading()
        if (message != null) ToastUtil.show(this, message)
        EventDispatcher.getDefault().post(ActionEvent("action.userinfo_update"))
        // Sends the uid, the outcome and the rebuilt bind info. It finishes without end, so the
        // game's login callback is not told.
        SdkCallbackRegistry.getUserBindCallback().onBindInfoChanged(AccountManager.userData?.uid, ok, AccountManager.buildUserBindInfo())
        finish()
    }

    private fun request(kind: String) {
        // Set before the presenter call, so onRequestSuccess and onRequestFailed know which
        // request answered.
        pending = kind
        showLoading("")
    }

    // LoginHostCallback
    override fun onLoginSuccess(uid: String?, userName: String?, accessToken: String?, appToken: String?, openType: String) {
        // While binding, the provider's answer is bound to the current account instead of logging
        // in.
        if (AccountManager.isBinding()) {
            request("bindOther")
            return accountPresenter.bindOtherAccount(openType, uid.orEmpty(), userName, accessToken.orEmpty(), appToken.orEmpty())
        }
        showLoading("")
        // Null provider values become "", except the user name.
        val info = ThirdInfoManager.ThirdLoginInfo(openType, uid.orEmpty(), userName, accessToken.orEmpty(), appToken.orEmpty())
        thirdInfo = info
        thirdPresenter.loginByOtherSdk(info.openType, info.thirdUid, info.thirdUserName, info.accessToken, info.appToken)
    }

    override fun onLoginFailed(message: String?) = failed(message)

    override fun onLoginCancelled() = dismissLoading()

    /**
     * Closing during a bind reports a failed bind. Otherwise it ends the login as cancelled (2).
     */
    override fun onClose() = if (AccountManager.isBinding()) bound(false, null) else end(2, "cancel")

    override fun onGuestLogin() {
        request("guest")
        accountPresenter.guestLogin()
    }

    override fun onEmailLogin(account: String, password: String) {
        email = account
        request("email")
        accountPresenter.login(account, password)
    }

    override fun onForgotPassword() = show(SendCodeFragment())

    // ThirdPartyLoginView
    override fun onLoginSuccess() {
        // The token is saved first, then the provider data under the SDK uid, so a later switch
        // can log in with it again.
        thirdPresenter.saveLoginToken()
        thirdInfo?.let { ThirdInfoManager.instance.save(thirdPresenter.uid, it) }
        afterLogin()
    }

    override fun onLoginFailed(error: ApiError) = failed(error.errorMessage)

    // AccountView
    override fun onRequestSuccess() {
        // E.g. pending "email": the account is remembered, then afterLogin runs. Any other value,
        // including "guest", goes straight to afterLogin.
        when (pending) {
            "invite" -> {
                // Cleared so that afterLogin does not show the invite screen again.
                AccountManager.userData?.needInviteCode = false
                afterLogin()
            }
            "bind" -> finishWithOK()
            "bindOther" -> bound(true, null)
            else -> {
                if (pending == "email") EmailAccountStore.instance.addAccount(email)
                afterLogin()
            }
        }
    }

    /**
     * Only a provider bind reports its failure through bound; every other kind stays on the screen
     * as a failure.
     */
    override fun onRequestFailed(error: String?) = if (pending == "bindOther") bound(false, error) else failed(error)

    override fun onAuthFailed(error: String?) = failed(error)

    /**
     * The email-code screen itself moves on; here only the loader closes.
     */
    override fun onCodeSent(email: String, type: Int) = dismissLoading()

    override fun onCodeSendFailed(email: String, type: Int, error: String?) = failed(error)

    // AuthFlowListener and ForgotPasswordView: send a code, then reset the password with it
    override fun onSendCode(account: String, type: Int) {
        email = account
        showLoading("")
        forgotPresenter.sendEmailCode(account, type)
    }

    override fun onSubmit(account: String, code: String, password: String) {
        showLoading("")
        forgotPresenter.resetPassword(account, code, password)
    }

    override fun onBack() = showLogin()

    override fun onCodeSent() {
        dismissLoading()
        // A code resent from the reset screen keeps that screen instead of opening a new one.
        if (supportFragmentManager.findFragmentById(R.id.qg_main_content) !is ResetPasswordFragment) {
            show(ResetPasswordFragment().apply { setAccount(email) })
        }
    }

    override fun onCodeSendFailed(errorMessage: String?) = failed(errorMessage)

    /** The reset logs the account in, so the login ends with it. */
    override fun onResetSuccess(result: JSONObject) {
        ToastUtil.show(this, R.string.qg_str_success)
        EmailAccountStore.instance.addAccount(email)
        afterLogin()
    }

    override fun onResetFailed(error: ApiError) = failed(error.errorMessage)

    // EmailBindListener
    override fun onBindEmail(email: String, code: String, password: String) {
        request("bind")
        accountPresenter.bindEmail(email, code, password)
    }

    override fun onExit() = finishWithCancel()

    // InviteCodeListener
    override fun onBackRequested() {
        // The login closes without end, so the game gets no login result from here.
        AccountManager.onExit()
        finish()
    }

    override fun onCodeSubmit(code: String) {
        request("invite")
        accountPresenter.activateInviteCode(code)
    }

    /** A refused invite code comes as this event; InviteCodeFragment shows its message. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInviteCodeEvent(event: ActionEvent) {
        // Any other ActionEvent is ignored.
        if (event.action == "action.active_invite_code") dismissLoading()
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity, auto: String? = null) {
            // A null auto puts a null extra, which leads to the normal login screen.
            activity.startActivity(Intent(activity, LoginActivity::class.java).putExtra("auto", auto))
        }

        /** The user center's bind-email entry. */
        @JvmStatic
        fun startBindEmail(activity: Activity) = start(activity, "bind")
    }
}
