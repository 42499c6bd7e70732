/*
 * Builds the login screen, shows only the sign-in options that InitData enables, and sends every
 * option's click through checkAgreement before starting it. Facebook, Apple and Google sign-ins
 * report through the shared loginCallback, which passes results on to mActivityCallback. PPID
 * login and registration open WebActivity with request code 1001, and onActivityResult turns a
 * successful 1001 result into a login success. onActivityResult also hands results to the Facebook
 * and Google helpers, so the host must deliver activity results to this fragment. Views are looked
 * up once in initViews, which onCreateView calls, and later methods read them through nullable
 * fields.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torrora.android.sdk.R
import com.torrora.android.sdk.http.bean.InitData
import com.priretia.AccountApi
import com.priretia.AccountManager
import com.priretia.AgreementClickableSpan
import com.priretia.AppleLoginHelper
import com.priretia.AuthBaseFragment
import com.priretia.ConfigReader
import com.priretia.FacebookLoginHelper
import com.priretia.GoogleSignInManager
import com.priretia.LoginHostCallback
import com.priretia.LoginListener
import com.priretia.ToastUtil
import com.priretia.WrappedClickListener

// 登录页面
class LoginFragment : AuthBaseFragment() {
    /**
     * Each view field stays null until initViews runs, and stays null if the layout lacks that id,
     * which is why every use goes through a safe call.
     */
    private var googleLayout: LinearLayout? = null
    private var facebookLayout: LinearLayout? = null
    private var appleLayout: LinearLayout? = null
    private var ppidLayout: LinearLayout? = null
    private var guestLayout: LinearLayout? = null
    private var exitButton: ImageButton? = null
    private var agreeCheckBox: CheckBox? = null
    private var privacyCheckBox: CheckBox? = null
    private var agreementLayout: LinearLayout? = null

    private var ppidRegisterView: View? = null
    /**
     * One listener is shared by the Facebook, Apple and Google flows. It only relays to
     * mActivityCallback, and a cancel is reported as a failure with the message "cancel".
     */
    private val loginCallback by lazy {
        object : LoginListener() {
            override fun onLoginCancel(openType: String) {
                mActivityCallback?.onLoginFailed("cancel")
            }

            override fun onLoginError(openType: String, message: String) {
                mActivityCallback?.onLoginFailed(message)
            }

            override fun onLoginSuccess(
                uid: String,
                userName: String,
                accessToken: String,
                appToken: String,
                openType: String
            ) {
                mActivityCallback?.onLoginSuccess(uid, userName, accessToken, appToken, openType)
            }
        }
    }

    /**
     * This is created on first use, so the helper is built only when a Facebook click or a
     * forwarded activity result needs it.
     */
    private val facebookLogin by lazy {
        FacebookLoginHelper().apply {
            setLoginCallback(loginCallback)
        }
    }

    private val appleLogin by lazy { AppleLoginHelper().apply { setLoginCallback(loginCallback) } }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.hw_fragment_login, container, false)

        initViews(rootView)

        // 修改根视图的背景
        val bgResId =
            resources.getIdentifier("bg_login_hw", "drawable", requireContext().packageName)
        // getIdentifier returns 0 when the app's package has no drawable by that name, and the
        // layout's own background is then kept.
        if (bgResId != 0) {
            rootView.setBackgroundResource(bgResId)
        }

        return rootView
    }

    /**
     * Turns a string marked with two @ signs into clickable text. Type 2 loads the privacy string
     * and any other value loads the agreement string; the same type is passed to
     * AgreementClickableSpan.
     */
    private fun setupAgreementText(activity: Activity, tv: TextView, type: Int = 2) {
        val text =
            activity.getString(if (type == 2) R.string.qg_login_privacy else R.string.qg_login_agreement)
        val spannableStartPosition = text.indexOf("@")
        val spannableEndPosition = text.indexOf("@", spannableStartPosition + 1)
        val displayText = text.replace("@", "")
        val spannableStringBuilder = SpannableStringBuilder(displayText)
        // If the string has no @, the text is shown with no link.
        if (spannableStartPosition != -1) {
            val spans = AgreementClickableSpan(
                activity, type,
                R.color.qg_agreement_service_and_policy_color_login
            )
            // Removing the first @ shifts later characters left by one, so the second marker's
            // index minus one is the span end in displayText. For "ab@cd@ef" the markers are at 2
            // and 5, displayText is "abcdef", and the span covers 2..4, which is "cd".
            spannableStringBuilder.setSpan(
                spans,
                spannableStartPosition,
                (spannableEndPosition - 1).coerceAtMost(displayText.length),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // LinkMovementMethod is what makes the span respond to taps, and the transparent highlight
        // colour hides the tap highlight.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.highlightColor = ContextCompat.getColor(
            activity,
            android.R.color.transparent
        )
        tv.text = spannableStringBuilder
    }

    private fun initViews(rootView: View) {
        googleLayout = rootView.findViewById(R.id.ll_google)
        facebookLayout = rootView.findViewById(R.id.ll_facebook)
        appleLayout = rootView.findViewById(R.id.ll_apple)
        ppidLayout = rootView.findViewById(R.id.ll_ppid)
        ppidRegisterView = rootView.findViewById(R.id.view_ppid_register)
        guestLayout = rootView.findViewById(R.id.ll_guest)
        agreementLayout = rootView.findViewById(R.id.ll_agreement)
        exitButton = rootView.findViewById(R.id.ib_exit)
        agreeCheckBox = rootView.findViewById(R.id.cb_agree)
        privacyCheckBox = rootView.findViewById(R.id.cb_privacy)

        setupAgreementText(requireActivity(), rootView.findViewById(R.id.tv_privacy))
        setupAgreementText(
            requireActivity(),
            rootView.findViewById(R.id.tv_agreement),
            1
        )
        AccountApi.init()

        //显示/隐藏登录方式
        facebookLayout?.visibility = if (InitData.showFBLogin) View.VISIBLE else View.GONE
        googleLayout?.visibility = if (InitData.showGoogleLogin) View.VISIBLE else View.GONE
        appleLayout?.visibility = if (InitData.showAppleLogin) View.VISIBLE else View.GONE
        guestLayout?.visibility = if (InitData.showGuestLogin) View.VISIBLE else View.GONE
        //是否允许ppid 登录
        if (PpidLoginHandler.isPpidLoginEnabled()) {
            ppidLayout?.visibility = View.VISIBLE
            ppidRegisterView?.visibility = View.VISIBLE
            agreementLayout?.visibility = View.GONE
            agreeCheckBox?.isChecked = true
        } else {
            Log.d("LoginFragment", "hide ppid login")
            ppidLayout?.visibility = View.GONE
            ppidRegisterView?.visibility = View.GONE
            agreementLayout?.visibility = View.VISIBLE
        }

        exitButton?.setOnClickListener { v: View ->
            onExitClick(
                v
            )
        }
        guestLayout?.setOnClickListener { v: View ->
            onGuestLoginClick(
                v
            )
        }
        googleLayout?.setOnClickListener { v: View ->
            onGoogleLoginClick(
                v
            )
        }

        facebookLayout?.setOnClickListener { v: View ->
            onFacebookLoginClick(
                v
            )
        }
        appleLayout?.setOnClickListener { v: View ->
            onAppleLoginClick(
                v
            )
        }
        ppidLayout?.setOnClickListener(WrappedClickListener { v -> onPpidLoginClick(v) })
        ppidRegisterView?.setOnClickListener(WrappedClickListener { v -> onPpidRegisterClick(v) })
    }

    /**
     * Clears AccountManager's user data before telling the host to close.
     */
    override fun onBackPressed(): Boolean {
        AccountManager.clearUserData()
        mActivityCallback?.onClose()
        return false
    }

    /**
     * The exit button follows the same path as back.
     */
    private fun onExitClick(v: View) {
        onBackPressed()
    }

    private fun onGuestLoginClick(v: View) {
        Log.d("LoginFragment", "guest login")
        if (checkAgreement()) {
            return
        }
        mActivityCallback?.onGuestLogin()
    }

    private fun onPpidRegisterClick(v: View) {
        if (checkAgreement()) {
            return
        }
        // Request code 1001 is also used by PPID login, and onActivityResult handles a result from
        // either page in the same way.
        WebActivity.start(
            requireActivity(),
            "https://secure2.gameportal.example/register/registSelect.aspx?game=PP",
            1001
        )
    }

    private fun onPpidLoginClick(v: View) {
        Log.d("LoginFragment", "ppid login")
        if (checkAgreement()) {
            return
        }
        // The GS_ID value from ConfigReader is appended as the gsid query parameter. Unlike the
        // other calls here, this call passes the nullable context.
        val url =
            "https://secure6.gameportal.example/play/quickSDK/login.aspx?id=playid&gsid=" + ConfigReader.getMetaData(
                context,
                "GS_ID"
            ) + "&output=html"
        WebActivity.start(requireActivity(), url, 1001)
    }

    private fun onFacebookLoginClick(v: View) {
        Log.d("LoginFragment", "fb login")
        if (checkAgreement()) {
            return
        }
        facebookLogin.login(requireActivity())
    }

    private fun onAppleLoginClick(v: View) {
        Log.d("LoginFragment", "apple login")
        if (checkAgreement()) {
            return
        }
        appleLogin.startLogin(requireActivity())
    }

    private fun onGoogleLoginClick(v: View) {
        Log.d("LoginFragment", "google login")
        if (checkAgreement()) {
            return
        }
        GoogleSignInManager.signIn(requireActivity(), loginCallback)
    }

    // 未勾选协议时提示并返回 true
    private fun checkAgreement(): Boolean {
        // Returns true to block the click. With no agree box there is nothing to check, so the
        // click goes through.
        if (agreeCheckBox == null) {
            return false
        }
        // The click passes only when the agree box is checked and the privacy box is checked or
        // absent.
        if (agreeCheckBox!!.isChecked && (privacyCheckBox == null || privacyCheckBox!!.isChecked)) {
            return false
        }
        // Picks the hint by which box is unchecked. If privacy is checked, the agree box must be
        // the unchecked one, so agreement2_hint is shown. Otherwise agreement_hint is shown, which
        // also covers both boxes being unchecked.
        val showPrivacy = privacyCheckBox != null && privacyCheckBox!!.isChecked
        ToastUtil.show(
            requireActivity(),
            getString(if (showPrivacy) R.string.qg_login_agreement2_hint else R.string.qg_login_agreement_hint)
        )
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go only to the helpers whose login option is enabled, so the lazy Facebook
        // helper is not created when that option is off.
        if (InitData.showFBLogin) {
            facebookLogin.onActivityResult(requestCode, resultCode, data)
        }
        if (InitData.showGoogleLogin) {
            GoogleSignInManager.onActivityResult(requireActivity(), requestCode, resultCode, data)
        }
        // This is the result of the PPID web pages: the "id" extra becomes the uid and "20" is
        // passed as the open type. mActivityCallback is preferred, and the hosting activity is
        // used only when the callback is null and the activity implements LoginHostCallback.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            var id: String? = null
            if (data != null) {
                id = data.getStringExtra("id")
                val ppidLoginListener = mActivityCallback
                if (ppidLoginListener != null) {
                    ppidLoginListener.onLoginSuccess(
                        id,
                        "",
                        "null",
                        "",
                        "20"
                    )
                } else if (requireActivity() is LoginHostCallback) {
                    Log.d("LoginFragment", "context is listener")
                    (requireActivity() as LoginHostCallback).onLoginSuccess(
                        id,
                        "",
                        "null",
                        "",
                        "20"
                    )
                } else {
                    Log.e("LoginFragment", "listener is null")
                }
            } else {
                Log.e("LoginFragment", "onActivityResult data is null")
            }
        }
    }
}
