/*
 * Shows a login screen where the user signs in with email and password or through third-party
 * providers, each switched on or off by flags in InitData. onCreateView inflates the layout, then
 * calls bindViews to find views and set their visibility, setClickListeners to wire them, and
 * setupAgreement to restore the terms checkbox. Most provider clicks first pass blockIfNotAgreed
 * and then hand off to a helper that reports through the shared loginCallback. Results that come
 * back through onActivityResult reach the same callback, which records analytics for some provider
 * codes and forwards every outcome to the host callback.
 */
package com.priretia

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.thirdlogin.VKLoginHelper
import com.sdk.TikTokLoginHelper

/**
 * Login screen with email/password login and third-party provider sign-in.
 */
class LoginFragment : AuthBaseFragment(), View.OnClickListener {

    // Provider helpers, created on first use.
    private val facebookHelper: FacebookLoginHelper by lazy {
        // Lazy, so the Facebook helper is built on the first Facebook click or on the first
        // onActivityResult while showFBLogin is on, and gets loginCallback as its listener at that
        // moment.
        FacebookLoginHelper().also { it.setListener(loginCallback) }
    }
    private val tapTapHelper: TapTapLoginHelper by lazy { TapTapLoginHelper() }
    /**
     * The init call uses requireActivity, so the first access must happen while the fragment is
     * attached; here that is the Naver click. The Twitter and Line helpers below follow the same
     * rule.
     */
    private val naverHelper: NaverLoginHelper by lazy {
        NaverLoginHelper().also { it.init(requireActivity(), loginCallback) }
    }
    private val twitterHelper: TwitterLoginHelper by lazy {
        TwitterLoginHelper().also { it.init(requireActivity(), loginCallback) }
    }
    private val lineHelper: LineLoginHelper by lazy {
        LineLoginHelper().also { it.init(requireActivity(), loginCallback) }
    }
    private val appleHelper: AppleLoginHelper by lazy {
        AppleLoginHelper().also { it.setListener(loginCallback) }
    }

    /**
     * Created in bindViews from the inflated view; onLoginClick reads the email and password from
     * it, and onStop closes its popup.
     */
    private var loginFormHelper: AccountInputController? = null

    // Provider buttons
    private var googleButton: ImageButton? = null
    private var googleLayout: LinearLayout? = null
    private var facebookButton: ImageButton? = null
    private var fbLoginLayout: LinearLayout? = null
    private var guestButton: ImageButton? = null
    private var guestLayout: LinearLayout? = null
    private var naverButton: ImageButton? = null
    private var twitterButton: ImageButton? = null
    private var lineButton: ImageButton? = null
    private var vkButton: ImageButton? = null
    private var appleButton: ImageButton? = null
    private var playGameButton: ImageButton? = null
    private var tapTapButton: ImageButton? = null
    private var qooButton: ImageButton? = null
    private var tiktokButton: ImageButton? = null

    // Other views
    private var titleView: TextView? = null
    private var forgotView: TextView? = null
    private var loginButton: TextView? = null
    private var logoView: ImageView? = null
    private var clauseTextView: TextView? = null
    private var agreeCheckBox: CheckBox? = null

    /**
     * These containers hold the combined guest and Facebook row and the spacer between them;
     * applyLoginLayout sets their visibility.
     */
    private var guestAndFbLayout: LinearLayout? = null
    private var fbLoginNewLayout: LinearLayout? = null
    private var intervalView: TextView? = null
    private var emailPasswordLayout: LinearLayout? = null
    private var forgotRegisterLayout: LinearLayout? = null
    private var loginButtonsLayout: LinearLayout? = null
    private var agreementLayout: LinearLayout? = null

    /**
     * Returns true when the click must stop, after showing the agreement toast. If the layout has
     * no checkbox, the click goes through, and so it does when setupAgreement has forced the box
     * checked.
     */
    private fun blockIfNotAgreed(): Boolean {
        val cb = agreeCheckBox ?: return false
        if (!cb.isChecked) {
            ToastUtil.show(activity, getString(R.string.sdk_agreement_content3))
            return true
        }
        return false
    }

    /**
     * The one listener shared by all provider helpers and by the VK and TikTok result branches, so
     * every provider's outcome reaches the host the same way.
     */
    private val loginCallback: LoginListener = object : LoginListener() {
        override fun onLoginSuccess(
            uid: String,
            userName: String,
            accessToken: String,
            appToken: String,
            openType: String,
        ) {
            Log.d(TAG, "loginSuccessful $openType")
            // Only codes "6" and "8" record provider analytics; any other code goes straight to
            // the host.
            when (openType) {
                "6" -> LoginAnalytics.trackFacebookLoginSuccess()
                "8" -> LoginAnalytics.trackGoogleLoginSuccess()
            }
            getHostCallback()?.onLoginSuccess(uid, userName, accessToken, appToken, openType)
        }

        override fun onLoginError(openType: String, errorMsg: String) {
            Log.d(TAG, "loginError $errorMsg")
            when (openType) {
                "6" -> LoginAnalytics.trackFacebookLoginError(errorMsg)
                "8" -> LoginAnalytics.trackGoogleLoginError(errorMsg)
            }
            // Error and cancel close the loading indicator that the Google and Qoo clicks open
            // before their sign-in starts.
            dismissLoading()
            getHostCallback()?.onLoginFailed(errorMsg)
        }

        override fun onLoginCancel(openType: String) {
            Log.d(TAG, "loginCancel")
            when (openType) {
                "6" -> LoginAnalytics.trackFacebookLoginCancel()
                "8" -> LoginAnalytics.trackGoogleLoginCancel()
            }
            dismissLoading()
            getHostCallback()?.onLoginCancelled()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen-shown event is recorded in onCreate, so it counts once per fragment instance,
        // not each time the view is rebuilt.
        LoginAnalytics.trackLoginShown()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        Log.d(TAG, "onCreateView")
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val view = inflater.inflate(
            R.layout.hw_fragment_login_for_switch, container, false
        )
        // bindViews must run first, because setClickListeners and setupAgreement use the fields it
        // fills.
        bindViews(view)
        setClickListeners()
        setupAgreement()
        return view
    }

    private fun bindViews(view: View) {
        loginFormHelper = AccountInputController(requireActivity(), view)

        logoView = view.findViewById(R.id.iv_login_logo)
        titleView = view.findViewById(R.id.tv_title)
        forgotView = view.findViewById(R.id.tv_forgot)
        loginButton = view.findViewById(R.id.btn_login)

        facebookButton = view.findViewById(R.id.ib_facebook)
        naverButton = view.findViewById(R.id.ib_naver)
        twitterButton = view.findViewById(R.id.ib_twitter)
        lineButton = view.findViewById(R.id.ib_line)
        vkButton = view.findViewById(R.id.ib_vk)
        appleButton = view.findViewById(R.id.ib_apple)
        playGameButton = view.findViewById(R.id.ib_playgame)
        tapTapButton = view.findViewById(R.id.ib_taptap)
        qooButton = view.findViewById(R.id.ib_qoo)
        tiktokButton = view.findViewById(R.id.ib_tiktok)
        googleButton = view.findViewById(R.id.ib_google)
        guestButton = view.findViewById(R.id.ib_guest)

        googleLayout = view.findViewById(R.id.ll_google_login)
        fbLoginLayout = view.findViewById(R.id.ll_fb_login)
        guestLayout = view.findViewById(R.id.ll_guest_login_new)
        guestAndFbLayout = view.findViewById(R.id.ll_guest_and_fb)
        fbLoginNewLayout = view.findViewById(R.id.ll_fb_login_new)
        intervalView = view.findViewById(R.id.interval_tv)

        emailPasswordLayout = view.findViewById(R.id.email_password_layout)
        forgotRegisterLayout = view.findViewById(R.id.ll_forgot_regist)
        loginButtonsLayout = view.findViewById(R.id.layout_login_ib)
        clauseTextView = view.findViewById(R.id.tv_clause_content)
        agreeCheckBox = view.findViewById(R.id.cb_agree)
        agreementLayout = view.findViewById(R.id.ll_agreement)

        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener(this::onExitClick)

        // getIdentifier returns 0 when the app package has no drawable of that name, so the
        // background changes only when the host app supplies one.
        val bgId = resources.getIdentifier("bg_login_hw", "drawable", requireActivity().packageName)
        if (bgId != 0) view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(bgId)

        // With email login off, the email fields, forgot/register row and login button are hidden,
        // and a second optional background replaces the first.
        if (!InitData.showEmailLogin) {
            emailPasswordLayout?.visibility = View.GONE
            forgotRegisterLayout?.visibility = View.GONE
            loginButton?.visibility = View.GONE
            val automaticBgId = resources.getIdentifier(
                "bg_automatic_hw", "drawable", requireActivity().packageName
            )
            if (automaticBgId != 0) view.findViewById<FrameLayout>(R.id.frame_login)?.setBackgroundResource(automaticBgId)
        }

        // The logo and the title are shown one at a time: showLogo picks the logo, otherwise the
        // title.
        logoView?.visibility = if (LoginConfigHolder.getInstance().showLogo) View.VISIBLE else View.GONE
        titleView?.visibility = if (LoginConfigHolder.getInstance().showLogo) View.GONE else View.VISIBLE

        // Show / hide provider buttons based on init config.
        googleLayout?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        guestButton?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE
        twitterButton?.visibility = if (InitData.showTwitterLogin) View.VISIBLE else View.GONE
        facebookButton?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        naverButton?.visibility = if (InitData.showNaverLogin) View.VISIBLE else View.GONE
        lineButton?.visibility = if (InitData.showLineLogin) View.VISIBLE else View.GONE
        vkButton?.visibility = if (InitData.showVKLogin) View.VISIBLE else View.GONE
        appleButton?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        playGameButton?.visibility = if (InitData.showPlayGameLogin) View.VISIBLE else View.GONE
        tapTapButton?.visibility = if (InitData.showTapTapLogin) View.VISIBLE else View.GONE
        qooButton?.visibility = if (InitData.showQooLogin) View.VISIBLE else View.GONE
        tiktokButton?.visibility = if (InitData.showTiktok) View.VISIBLE else View.GONE

        // Exactly one path runs: the compact arrangement when it is supported, email login is on
        // and compact layout is not disabled; otherwise applyLoginLayout.
        if (ActivityInitializer.isCompactLayoutSupported(requireContext()) && InitData.showEmailLogin &&
            !LoginConfigHolder.getInstance().disableCompactLayout
        ) {
            val accountInfo = AccountManager.initData
            val types: List<String> = accountInfo?.loginTypes ?: emptyList()
            val hasType13 = types.contains("13")
            // "13" counts separately: ["a","b"] gives true (no "13", size 2), ["13","x"] gives
            // false (has "13", size not over 2), and ["13","a","b"] gives true (size 3).
            val manySocials = (!hasType13 && types.size > 1) || types.size > 2
            if (manySocials) {
                logoView?.visibility = View.GONE
                titleView?.visibility = View.GONE
                // With many providers, Google moves from its wide row to the small icon button so
                // it fits with the others.
                if (InitData.showGoogleLogin) {
                    googleButton?.visibility = View.VISIBLE
                    googleLayout?.visibility = View.GONE
                }
            }
        } else {
            applyLoginLayout()
        }
    }

    private fun setClickListeners() {
        googleLayout?.setOnClickListener(this)
        googleButton?.setOnClickListener(this)
        guestButton?.setOnClickListener(this)
        guestLayout?.setOnClickListener(this)
        facebookButton?.setOnClickListener(this)
        fbLoginLayout?.setOnClickListener(this)
        fbLoginNewLayout?.setOnClickListener(this)

        forgotView?.setOnClickListener(this::onForgotClick)
        // Only the email login button is wrapped in WrappedClickListener; the other handlers are
        // plain method references.
        loginButton?.setOnClickListener(WrappedClickListener(this::onLoginClick))
        playGameButton?.setOnClickListener(this::onPlayGameClick)

        naverButton?.setOnClickListener(this::onNaverClick)
        twitterButton?.setOnClickListener(this::onTwitterClick)
        lineButton?.setOnClickListener(this::onLineClick)
        vkButton?.setOnClickListener(this::onVkClick)
        appleButton?.setOnClickListener(this::onAppleClick)
        tapTapButton?.setOnClickListener(this::onTapTapClick)
        qooButton?.setOnClickListener(this::onQooClick)
        tiktokButton?.setOnClickListener(this::onTikTokClick)

        // Dim provider buttons while pressed.
        val pressAlpha = View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.alpha = 0.6f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            // Returning false leaves the event unconsumed, so the button still gets its click
            // after the alpha change.
            false
        }
        listOf(
            googleButton, guestButton, facebookButton, naverButton,
            lineButton, twitterButton, vkButton, appleButton,
            playGameButton, tapTapButton, qooButton,
        ).forEach { it?.setOnTouchListener(pressAlpha) }
    }

    private fun setupAgreement() {
        AccountApi.init()
        if (LoginConfigHolder.getInstance().showLoginServicesAndPrivacyPolicy()) {
            agreementLayout?.visibility = View.VISIBLE
            ActivityInitializer.bindClauseText(requireActivity(), clauseTextView)
            // Restore the user's last decision.
            agreeCheckBox?.isChecked = AgreementStore.isAgreed(requireContext())
        } else {
            agreementLayout?.visibility = View.GONE
            // With the agreement hidden, the box is forced checked so that blockIfNotAgreed lets
            // every click through.
            agreeCheckBox?.isChecked = true
        }
        // The listener is added after the initial value is set, so restoring or forcing the state
        // is not written back to AgreementStore; only later changes are saved.
        agreeCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            AgreementStore.setAgreed(requireContext(), isChecked)
        }
    }

    /** Arranges the guest and Facebook login buttons. */
    private fun applyLoginLayout() {
        // A large Facebook button, when enabled, replaces the small icon.
        if (InitData.showFBLogin && LoginConfigHolder.getInstance().showFacebookLargeBtn()) {
            fbLoginLayout?.visibility = View.VISIBLE
            facebookButton?.visibility = View.GONE
        }
        // If the large Facebook row is visible, whether set just above or by the inflated layout,
        // the guest/Facebook grid logic is skipped.
        if (fbLoginLayout?.visibility == View.VISIBLE) return

        val types = AccountManager.initData.loginTypes
        val total = types.size
        val facebookShown = InitData.showFBLogin
        val guestShown = InitData.showGuestLogin
        val hasType13 = types.contains("13")

        // With 3 or fewer types and guest or Facebook shown, the grid appears; with 4 types it
        // appears only when "13" is present and both guest and Facebook are shown; 5 or more types
        // always hide it.
        val gridShouldShow =
            (total <= 3 && (facebookShown || guestShown)) ||
                (total == 4 && hasType13 && facebookShown && guestShown)
        if (!gridShouldShow) {
            guestAndFbLayout?.visibility = View.GONE
            return
        }
        guestAndFbLayout?.visibility = View.VISIBLE
        // For each provider, the row or the icon stays visible, not both: an enabled provider
        // keeps its row in the grid and loses its icon, and a disabled one loses its row.
        if (InitData.showGuestLogin) guestButton?.visibility = View.GONE else guestLayout?.visibility = View.GONE
        if (InitData.showFBLogin) facebookButton?.visibility = View.GONE else fbLoginNewLayout?.visibility = View.GONE
        val bothSocialsVisible = guestLayout?.visibility == View.VISIBLE && fbLoginNewLayout?.visibility == View.VISIBLE
        // The spacer shows only when both rows remain visible, after the inflated layout and the
        // previous step.
        intervalView?.visibility = if (bothSocialsVisible) View.VISIBLE else View.GONE
        // If only the Facebook row remains, the grid is dropped for the single large Facebook row.
        if (guestLayout?.visibility == View.GONE && fbLoginNewLayout?.visibility == View.VISIBLE) {
            guestAndFbLayout?.visibility = View.GONE
            fbLoginLayout?.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed(): Boolean {
        LoginAnalytics.trackLoginClosed()
        getHostCallback()?.onClose()
        // Returning true marks back as handled here; closing the screen is left to the host's
        // onClose.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each result goes only to helpers whose provider is enabled, so a disabled provider's
        // lazy helper is never built by this method.
        if (InitData.showFBLogin) facebookHelper.onActivityResult(requestCode, resultCode, data)
        if (InitData.showGoogleLogin) {
            GoogleSignInManager.onActivityResult(requireActivity(), requestCode, resultCode, data)
        }
        if (InitData.showTwitterLogin) twitterHelper.onActivityResult(requestCode, resultCode, data)
        if (InitData.showLineLogin) lineHelper.onActivityResult(requestCode, resultCode, data)

        // A VK result under request code 1211 is turned into callback calls with code "14"; the
        // method then returns, so the TikTok branch is not checked.
        if (InitData.showVKLogin && requestCode == 1211) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // getLongExtra returns -1 when the uid extra is missing, and the uid is passed
                    // on as text.
                    val uid = data?.getLongExtra("uid", -1L)
                    val token = data?.getStringExtra("token")
                    Log.d(TAG, "vk login success uid=$uid")
                    loginCallback.onLoginSuccess(
                        uid.toString(), "", token, "", "14"
                    )
                }
                Activity.RESULT_CANCELED -> loginCallback.onLoginCancel("14")
                else -> {
                    // A missing error extra becomes an empty message instead of null.
                    val errorMsg = data?.getStringExtra("error").orEmpty()
                    loginCallback.onLoginError("14", errorMsg)
                }
            }
            return
        }

        if (InitData.showTiktok && requestCode == 1024) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val token = data?.getStringExtra("Access_Token")
                    val codeVerifier = data?.getStringExtra("Code_Verifier")
                    Log.d(TAG, "tiktok login success")
                    // TikTok success passes the literal text "null" as uid and the code verifier
                    // in the app-token slot, with code "27".
                    loginCallback.onLoginSuccess("null", "", token, codeVerifier, "27")
                }
                Activity.RESULT_CANCELED -> loginCallback.onLoginCancel("27")
                else -> loginCallback.onLoginError("27", data?.getStringExtra("error").orEmpty())
            }
        }
    }

    override fun onClick(v: View) {
        // The agreement check runs before the id dispatch, so guest, Facebook and Google are all
        // gated by it.
        if (blockIfNotAgreed()) return
        when (v.id) {
            R.id.ll_guest_login_new, R.id.ib_guest -> getHostCallback()?.onGuestLogin()
            R.id.ll_fb_login_new, R.id.ll_fb_login, R.id.ib_facebook -> {
                LoginAnalytics.trackFacebookClick()
                facebookHelper.login(activity)
            }
            R.id.ib_google, R.id.ll_google_login -> {
                LoginAnalytics.trackGoogleClick()
                // The loading indicator opens before Google sign-in; loginCallback closes it on
                // error or cancel.
                showLoading("")
                GoogleSignInManager.signIn(requireActivity(), loginCallback)
            }
        }
    }

    // Per-provider click handlers.
    private fun onPlayGameClick(v: View) {
        if (blockIfNotAgreed()) return
        PlayGamesManager.checkSignIn(requireActivity(), loginCallback)
    }
    private fun onTapTapClick(v: View) { tapTapHelper.login(requireActivity(), loginCallback) }
    private fun onNaverClick(v: View) {
        if (blockIfNotAgreed()) return
        naverHelper.login(activity)
    }
    private fun onTwitterClick(v: View) {
        if (blockIfNotAgreed()) return
        twitterHelper.login(activity)
    }
    private fun onLineClick(v: View) {
        if (blockIfNotAgreed()) return
        lineHelper.login(activity)
    }
    private fun onVkClick(v: View) {
        if (blockIfNotAgreed()) return
        // The VK outcome is handled in onActivityResult under request code 1211.
        VKLoginHelper.startVkLogin(requireActivity())
    }
    private fun onTikTokClick(v: View) {
        TikTokLoginHelper.startTikTokLogin(requireActivity())
    }
    private fun onAppleClick(v: View) {
        Log.d(TAG, "appleLogin")
        if (blockIfNotAgreed()) return
        appleHelper.login(activity)
    }
    private fun onQooClick(v: View) {
        showLoading("")
        QooSdkHelper.login(requireActivity(), loginCallback)
    }
    private fun onExitClick(v: View) { onBackPressed() }

    private fun onLoginClick(v: View) {
        if (blockIfNotAgreed()) return
        val account = loginFormHelper?.email
        val password = loginFormHelper?.password
        // If either field is empty, the method returns without calling the host or disabling the
        // button.
        if (account.isNullOrEmpty() || password.isNullOrEmpty()) return
        getHostCallback()?.onEmailLogin(account, password)
        // The button stays unclickable after a submit until an "action.login_failed" event turns
        // it back on, which blocks repeated submits while a request is pending.
        loginButton?.isClickable = false
    }

    private fun onForgotClick(v: View) {
        if (blockIfNotAgreed()) return
        getHostCallback()?.onForgotPassword()
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, which the view change inside
     * requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: ActionEvent) {
        when (msg.action) {
            "action.login_failed" -> loginButton?.isClickable = true
        }
    }

    override fun onStop() {
        Log.d(TAG, "onStop")
        // Any open input popup is closed before the fragment stops.
        loginFormHelper?.dismissPopup()
        super.onStop()
    }

    companion object {
        /**
         * Log tag used by every log call in this fragment.
         */
        private const val TAG = "GSLoginFragment"
    }
}
