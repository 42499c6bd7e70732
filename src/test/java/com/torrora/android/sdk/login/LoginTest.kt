/*
 * Drives the login host screen through the proxy: email login and password reset, guest and
 * invite-code login, PPID login, bind help and each third-party provider. Each test checks the
 * openType in onLoginSuccess, the failure messages and the account server. init registers P1 with
 * a login-type list, initialises, marks the agreement accepted and reloads the stored email
 * accounts. host clears sent, runs a request and builds the LoginActivity that the proxy started.
 * answer then completes a provider sign-in by returning a result with extras to the request that
 * the activity started. tearDown clears the switch-account listener that one test sets.
 */
package com.torrora.android.sdk.login

import android.accounts.Account
import android.accounts.AccountManager as AndroidAccounts
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.facebook.login.LoginManager as FacebookLogin
import com.priretia.AgreementStore
import com.priretia.DataManager
import com.priretia.EmailAccountStore
import com.priretia.SdkCallbackRegistry
import com.qk.unity.QuickUnityPlayerProxyActivity
import com.qk.unity.UnityHarness
import com.qk.unity.idle
import com.qk.unity.waitFor
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.ThirdBindHelpActivity
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.listener.SwitchAccountListener
import com.torrora.android.sdk.switchaccount.SwitchAccountWithThirdInfoActivity
import com.torrora.android.sdk.thirdlogin.EpicLoginAct
import com.torrora.android.sdk.thirdlogin.TGLoginActivity
import com.torrora.android.sdk.user.activity.UserCenterActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The login jobs as Unity drives them through the proxy and the login screens, against the account-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : UnityHarness() {
    /**
     * Set by init, which every test calls before it uses the proxy.
     */
    private lateinit var proxy: QuickUnityPlayerProxyActivity

    @Before
    fun setUp() {
        // The Telegram bot name shows up later as botname in the login page URL.
        meta.putString("google-signin-client_id", "cid")
        meta.putString("TG_BOT_NAME", "bot")
    }

    @After
    fun tearDown() = SdkCallbackRegistry.setSwitchAccountListener(null)

    /**
     * Returns null when no message for method has been sent.
     */
    private fun json(method: String) = got(method)?.let(::JSONObject)

    /**
     * invite makes the server require an invite code before a free login.
     */
    private fun init(vararg types: String = arrayOf("1", "13", "6", "8"), invite: Boolean = false) {
        server.addProduct("P1", types.toList(), inviteRequired = invite)
        proxy = inited()
        AgreementStore.setAgreed(app, true)
        EmailAccountStore.instance.reload()
    }

    /** Runs the request and opens the login host that it started. */
    private fun host(request: () -> Unit = { proxy.requestLogin() }): LoginActivity {
        // Clearing sent means loginOf and json only see messages caused by this request.
        sent.clear()
        request()
        idle()
        // nextStartedActivity consumes the intent, so each host call opens the screen of its own
        // request.
        return Robolectric.buildActivity(LoginActivity::class.java, shadowOf(proxy).nextStartedActivity).setup().get()
    }

    /**
     * performClick returns true only when a click listener ran, so a click on a view without a
     * listener fails the test.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * GONE and INVISIBLE both count as not shown.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Answers the activity's last request for a result the way the provider's app does. */
    private fun Activity.answer(code: Int, vararg extras: Pair<String, Any>) {
        val data = Intent()
        // Long values stay Long, as the VK uid needs. Every other value is stored as a string.
        extras.forEach { (k, v) -> if (v is Long) data.putExtra(k, v) else data.putExtra(k, v.toString()) }
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, code, data)
    }

    private fun loginOf(type: String): JSONObject {
        waitFor { json("onLoginSuccess") != null }
        return json("onLoginSuccess")!!.also { assertEquals(type, it.getString("openType")) }
    }

    @Test
    fun emailLoginKeepsTheAccountAndTheDropdownDeletesFromStorage() {
        init()
        server.addAccount("ann@example.com", "secret1")
        host().apply { type(R.id.et_email, "ann@example.com"); type(R.id.et_password, "secret1"); click(R.id.btn_login) }
        // Email login reports openType "13" and is not a guest login.
        assertFalse(loginOf("13").getBoolean("isGuest"))
        var a = host()
        // The next screen prefills the email of the last login. The dropdown stays hidden while
        // only one account is stored.
        assertEquals("ann@example.com", a.findViewById<EditText>(R.id.et_email).text.toString())
        assertFalse(a.shown(R.id.fl_email_more))
        EmailAccountStore.instance.addAccount("bob@example.com")
        a = host()
        assertTrue(a.shown(R.id.fl_email_more))
        a.click(R.id.fl_email_more)
        val rows = (shadowOf(app).latestPopupWindow.contentView as ViewGroup).getChildAt(0) as ViewGroup
        // Deleting row 0 removes the account added second, as the list left afterwards shows.
        rows.getChildAt(0).findViewById<View>(R.id.qg_img_login_info_delete).performClick()
        // Reloading from storage makes the check cover what was saved, not just the in-memory
        // list.
        EmailAccountStore.instance.reload()
        assertEquals(listOf("ann@example.com"), EmailAccountStore.instance.accountList!!.accounts)
    }

    @Test
    fun badFormSendsNothingAndAWrongPasswordShowsTheServersMessage() {
        init()
        server.addAccount("ann@example.com", "secret1")
        val a = host()
        val button = a.findViewById<View>(R.id.btn_login)
        fun tips(id: Int) = a.findViewById<TextView>(id).text.toString()
        a.click(R.id.btn_login)
        // An empty form shows the empty-email tip.
        assertEquals(a.getString(R.string.hw_error_email_empty), tips(R.id.tv_tips_email))
        a.type(R.id.et_email, "ann@")
        a.type(R.id.et_password, "12345")
        a.click(R.id.btn_login)
        assertEquals(a.getString(R.string.hw_error_email_invalid), tips(R.id.tv_tips_email))
        assertEquals(a.getString(R.string.hw_error_password_invalid), tips(R.id.tv_tips_password))
        // A malformed email and a five-character password are both flagged, and the button stays
        // clickable, so no request was sent.
        assertTrue(button.isClickable)
        a.type(R.id.et_email, "ann@example.com")
        a.type(R.id.et_password, "wrong12")
        a.click(R.id.btn_login)
        // A valid form disables the button while the request runs. A reply re-enables it and shows
        // the server's message as a toast.
        assertFalse(button.isClickable)
        waitFor { button.isClickable }
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast())
        assertTrue(sent.none { it.first.startsWith("onLogin") })
    }

    @Test
    fun providerButtonsFollowInitsLoginTypes() {
        // With this list, only the Naver, Twitter and email controls show.
        init("13", "9", "10")
        val a = host()
        assertTrue(a.shown(R.id.ib_naver) && a.shown(R.id.ib_twitter) && a.shown(R.id.email_password_layout))
        assertFalse(a.shown(R.id.ib_facebook) || a.shown(R.id.ll_google_login) || a.shown(R.id.ib_guest) || a.shown(R.id.ib_vk))
        // Each provider button shows its named image and darkens while pressed.
        for (b in listOf(a.findViewById<ImageButton>(R.id.ib_naver), a.findViewById(R.id.ib_twitter))) {
            assertNotNull(b.drawable)
            assertTrue(b.foreground.isStateful)
        }
    }

    @Test
    fun guestLoginOnTheScreenAndExitOrBackFails() {
        init()
        host().click(R.id.ll_guest_login_new)
        // Guest login reports openType "1" with isGuest set.
        assertTrue(loginOf("1").getBoolean("isGuest"))
        host().click(R.id.ib_exit)
        // Exit and back each report onLoginFailed with stateCode 2.
        assertEquals(2, json("onLoginFailed")!!.getInt("stateCode"))
        host().onBackPressed()
        assertEquals(2, json("onLoginFailed")!!.getInt("stateCode"))
    }

    @Test
    fun ppidScreenNeedsTheAgreementAndLogsInWithThePagesId() {
        // Including "20" switches the screen to the PPID layout.
        init("1", "6", "8", "20")
        val a = host()
        assertTrue(a.shown(R.id.ll_ppid) && a.shown(R.id.view_ppid_register) && a.shown(R.id.ll_google) && a.shown(R.id.ll_guest))
        // Until cb_privacy is checked, the guest button only shows the agreement hint toast.
        a.click(R.id.ll_guest)
        assertEquals(a.getString(R.string.qg_login_agreement_hint), ShadowToast.getTextOfLatestToast())
        a.findViewById<CheckBox>(R.id.cb_privacy).isChecked = true
        a.click(R.id.ll_ppid)
        // peek keeps the request in place for answer, which takes it next.
        assertEquals(WebActivity::class.java.name, shadowOf(a).peekNextStartedActivityForResult().intent.component!!.className)
        // The page's id result logs in with openType "20", and no failure is reported.
        a.answer(Activity.RESULT_OK, "id" to "pp-7")
        loginOf("20")
        assertTrue(sent.none { it.first == "onLoginFailed" })
    }

    @Test
    fun freeLoginAsksTheInviteCodeAndBackCancelsTheLogin() {
        init(invite = true)
        server.addInviteCode("GOOD1")
        // The screen starts only after the server answers the free login, so this helper polls
        // instead of using host.
        fun inviteScreen(): LoginActivity {
            sent.clear()
            proxy.requestFreeLogin()
            waitFor { shadowOf(proxy).peekNextStartedActivity() != null }
            return Robolectric.buildActivity(LoginActivity::class.java, shadowOf(proxy).nextStartedActivity).setup().get()
        }
        inviteScreen().onBackPressed()
        // Backing out of the invite screen fails the login with stateCode 2 and "cancel", and no
        // user is set.
        assertEquals(listOf(2, "cancel"), json("onLoginFailed")!!.let { listOf(it.getInt("stateCode"), it.getString("msg")) })
        assertEquals("", proxy.getUserId_2())
        val a = inviteScreen()
        // Opening the invite screen sends nothing to Unity.
        assertTrue(sent.none { it.first.startsWith("onLogin") })
        a.type(R.id.et_code, "GOOD1")
        a.click(R.id.tv_submit)
        loginOf("1")
    }

    @Test
    fun forgotPasswordResetsAndLogsThatAccountIn() {
        init()
        proxy.requestFreeLogin()
        loginOf("1")
        // The account is created after the guest login, so the reset below must switch to this uid
        // instead of keeping the guest.
        val uid = server.addAccount("a@b.c", "old123")
        val a = host()
        a.onForgotPassword()
        a.click(R.id.tv_submit)
        // Submitting an empty account field issues no code.
        assertNull(server.lastCode("a@b.c"))
        a.type(R.id.et_account, "a@b.c")
        a.click(R.id.tv_submit)
        // The resend link appears once a code has been sent, which marks the second step of the
        // reset.
        waitFor { a.findViewById<View>(R.id.tv_code_resend) != null }
        a.type(R.id.et_code, "000")
        a.type(R.id.et_password, "new123")
        a.click(R.id.tv_submit)
        waitFor { ShadowToast.getTextOfLatestToast() == "wrong code" }
        // The real code from the server completes the reset and logs that account in, and the new
        // password then works on the email form.
        a.type(R.id.et_code, server.lastCode("a@b.c")!!)
        a.click(R.id.tv_submit)
        assertEquals(uid, loginOf("13").getString("userId"))
        assertEquals(uid, proxy.getUserId_2())
        host().apply { type(R.id.et_email, "a@b.c"); type(R.id.et_password, "new123"); click(R.id.btn_login) }
        assertEquals(uid, loginOf("13").getString("userId"))
    }

    /** The login screen that the user center's bind help opens. */
    private fun bindScreen(): LoginActivity {
        proxy.requestUserCenter()
        val center = Robolectric.buildActivity(UserCenterActivity::class.java, shadowOf(proxy).nextStartedActivity).setup().get()
        // Bind help is started for a result. Its submit result, passed back to the user center,
        // makes the center start the login screen.
        center.click(R.id.tv_bind_help)
        val asked = shadowOf(center).nextStartedActivityForResult.intent
        val help = Robolectric.buildActivity(ThirdBindHelpActivity::class.java, asked).setup().get()
        help.click(R.id.tv_submit)
        shadowOf(center).receiveResult(asked, shadowOf(help).resultCode, shadowOf(help).resultIntent)
        return Robolectric.buildActivity(LoginActivity::class.java, shadowOf(center).nextStartedActivity).setup().get()
    }

    @Test
    fun bindHelpBindsTheProviderToTheLoggedInAccount() {
        init("1", "10")
        proxy.requestFreeLogin()
        val guest = loginOf("1").getString("userId")
        val a = bindScreen()
        a.click(R.id.ib_twitter)
        // A Twitter result on the bind screen binds to the logged-in guest instead of logging in.
        // The uid stays the same, the binding flag is cleared and the screen finishes.
        a.answer(Activity.RESULT_OK, "uid" to "tw-1", "name" to "Tw")
        waitFor { got("onBindSuccess") != null }
        assertTrue(JSONObject(got("onBindSuccess")!!).getBoolean("bindTwitter"))
        assertEquals(guest, proxy.getUserId_2())
        assertFalse(DataManager.isBinding())
        assertTrue(a.isFinishing)
    }

    @Test
    fun aLoginOnTheBindScreenEndsTheBind() {
        init("1", "10")
        proxy.requestFreeLogin()
        loginOf("1")
        sent.clear()
        // A guest login on the bind screen is treated as a plain login. The later Twitter sign-in
        // therefore logs in with openType "10" and sends no onBindSuccess.
        bindScreen().click(R.id.ll_guest_login_new)
        loginOf("1")
        host().apply { click(R.id.ib_twitter); answer(Activity.RESULT_OK, "uid" to "tw-2", "name" to "Tw") }
        loginOf("10")
        assertNull(got("onBindSuccess"))
    }

    @Test
    fun googleAndFacebookWithoutAScreen() {
        init()
        // The Google and Facebook requests start their sign-in without the login screen. Google's
        // id, idToken and displayName give openType "8", and a canceled Facebook result fails with
        // "cancel".
        host { proxy.requestGoogleLogin() }.answer(Activity.RESULT_OK, "id" to "g-1", "idToken" to "tok", "displayName" to "Ann")
        loginOf("8")
        host { proxy.requestFacebookLogin() }.answer(Activity.RESULT_CANCELED)
        waitFor { json("onLoginFailed") != null }
        assertEquals("cancel", json("onLoginFailed")!!.getString("msg"))
    }

    @Test
    fun everyProviderButtonLogsInWithItsOpenType() {
        init("1", "13", "6", "8", "14", "27")
        AndroidAccounts.get(app).let { shadowOf(it).addAccount(Account("pat@example.com", "com.google")) }
        // One set of extras holds keys for several providers, and each provider reads its own
        // keys.
        val user = arrayOf<Pair<String, Any>>("uid" to "u-1", "token" to "t", "user_id" to "q-1", "access_token" to "fb")
        for ((button, type) in listOf(
            R.id.ib_twitter to "10", R.id.ib_qoo to "24", R.id.ib_facebook to "6", R.id.ll_google_login to "8", R.id.ib_playgame to "17"
        )) {
            val a = host()
            a.click(button)
            // The play-games button ("17") gets no answered result here and still has to log in.
            if (type == "8") a.answer(Activity.RESULT_OK, "id" to "g-2", "idToken" to "tok")
            else if (type != "17") a.answer(Activity.RESULT_OK, *user)
            loginOf(type)
        }
        // The VK uid is passed as a Long.
        host().apply { click(R.id.ib_vk); answer(Activity.RESULT_OK, "uid" to 42L, "token" to "vk") }
        loginOf("14")
        host().apply { click(R.id.ib_tiktok); answer(Activity.RESULT_OK, "Access_Token" to "code", "Code_Verifier" to "v") }
        loginOf("27")
        val a = host()
        a.click(R.id.ib_twitter)
        // A canceled provider result sends nothing to Unity and leaves the screen open.
        a.answer(Activity.RESULT_CANCELED)
        idle()
        assertTrue(sent.none { it.first.startsWith("onLogin") } && !a.isFinishing)
    }

    @Test
    fun switchWithStoredThirdPartyInfo() {
        init()
        host().apply { click(R.id.ib_twitter); answer(Activity.RESULT_OK, "uid" to "tw-1", "name" to "Tw") }
        val twitterUid = loginOf("10").getString("userId")
        proxy.requestFreeLogin()
        // Waits until the guest login has replaced the Twitter account as the current user.
        waitFor { DataManager.userData?.uid != twitterUid }
        val results = mutableListOf<Any>()
        SdkCallbackRegistry.setSwitchAccountListener(object : SwitchAccountListener {
            override fun onSwitchSuccess(userData: QGUserData) { results += userData.uid }
            override fun onSwitchFailure(errorCode: Int, message: String) { results += errorCode }
            override fun onSwitchCancelled() {}
        })
        // The Twitter uid is asked for twice, then an unknown uid. The second request is for the
        // account already switched to.
        listOf(twitterUid, twitterUid, "nobody").forEachIndexed { i, uid ->
            Robolectric.buildActivity(SwitchAccountWithThirdInfoActivity::class.java, Intent().putExtra("uid", uid)).setup()
            // Each launch waits for its callback, so the results stay in launch order.
            waitFor { results.size == i + 1 }
        }
        assertEquals(listOf<Any>(twitterUid, -3, -2), results)
    }

    @Test
    fun telegramPageAnswersUidAndNameAndEpicOpensItsScreen() {
        init()
        val tg = Robolectric.buildActivity(TGLoginActivity::class.java).setup().get()
        val web = tg.findViewById<android.webkit.WebView>(R.id.web_view)
        val page = shadowOf(web).lastLoadedUrl
        // The page comes from the server's base URL and carries the bot name from the meta-data.
        assertTrue(page.startsWith(server.baseUrl + "/callback/telegramLogin?botname=bot"))
        val answer = """{"action":"telegramOauth","params":{"userId":"77","firstName":"Tom"}}"""
        // Telegram's own page, which the flow also shows, is not the server's and can't answer
        shadowOf(web).webViewClient.onPageStarted(web, "https://oauth.telegram.org/auth?bot_id=1", null)
        // An answer while Telegram's page is loaded is ignored, and the activity stays open.
        TGLoginActivity.JsBridge(tg).callAndroidFunction(answer)
        assertFalse(tg.isFinishing)
        shadowOf(web).webViewClient.onPageStarted(web, page, null)
        // Once the server's page has started, the same answer is accepted and returned as uid and
        // name.
        TGLoginActivity.JsBridge(tg).callAndroidFunction(answer)
        assertEquals(Activity.RESULT_OK, shadowOf(tg).resultCode)
        assertEquals("77" to "Tom", shadowOf(tg).resultIntent.let { it.getStringExtra("uid") to it.getStringExtra("name") })
        EpicLoginAct.startEpicLogin(proxy)
        assertEquals(EpicLoginAct::class.java.name, shadowOf(proxy).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutSignsOutOfTheProviderOfTheOpenType() {
        init()
        host { proxy.requestFacebookLogin() }.answer(Activity.RESULT_OK, "access_token" to "fb-9", "user_id" to "f9")
        loginOf("6")
        // The Facebook login leaves an access token with the user id in the Facebook login
        // manager.
        assertEquals("f9", FacebookLogin.getInstance().currentAccessToken!!.userId)
        proxy.requestLogout()
        waitFor { sent.any { it.first == "onLogoutSuccess" } }
        // Logging out of an openType "6" account also clears the Facebook token.
        assertNull(FacebookLogin.getInstance().currentAccessToken)
    }
}
