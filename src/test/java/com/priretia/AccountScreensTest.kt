/*
 * Robolectric tests that drive the account screens and managers against a local account server.
 * Each test starts from setUp's server and product/device codes, usually logs in through
 * AccountApi with the login helper, then opens the screens from the intents the SDK started and
 * checks views, toasts, dialogs and DataManager state. Server answers arrive off the main thread,
 * so the tests block in waitFor or await until a condition holds. tearDown undoes the shared
 * singleton state so each test starts logged out and uninitialised.
 */
package com.priretia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qk.unity.startServer
import com.qk.unity.waitFor
import com.sdk.server.AccountServer
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.HWWebViewActivity
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.login.LoginActivity
import com.torrora.android.sdk.login.PpidLoginHandler
import com.torrora.android.sdk.login.WebActivity
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity
import com.torrora.android.sdk.user.activity.UserCenterActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private lateinit var server: AccountServer
    /**
     * QuickGameManager.getInstance() is shared across tests, so anything a test leaves in it, such
     * as its float, has to be undone in tearDown.
     */
    private val qgm = QuickGameManager.getInstance()

    @Before
    fun setUp() {
        // A fresh server for each test; product code P1 and device D1 match the product that
        // login() and the tests register on it.
        server = startServer()
        DataManager.productCode = "P1"
        DataManager.deviceId = "D1"
    }

    @After
    fun tearDown() {
        // tearDown resets every shared static these tests touch, so the next test starts logged
        // out and uninitialised; any new static a test sets needs a reset here too.
        server.stop()
        DataManager.clearUserData()
        DataManager.setInitSuccess(false)
        DataManager.initData = InitData()
        DataManager.productCode = ""
        InitData.applyLoginTypes(emptyList())
        PpidLoginHandler.applyParams(mapOf("loginTypesList" to emptyList<String>()))
        FloatManager.dismiss(qgm.floatTag, true)
        QGSdk.instance.currentActivity = null
        QGSdk.serviceUrl = ""
    }

    /**
     * Turns a callback API into a blocking call: the lambda receives the callback, onSuccess sets
     * done, and waitFor polls until it is true. onFailed calls error, which throws
     * IllegalStateException with the server's message.
     */
    private fun await(call: (HttpCallback<JSONObject>) -> Unit) {
        var done = false
        call(object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) { done = true }
            override fun onFailed(error: ApiError) = error(error.errorMessage)
        })
        waitFor { done }
    }

    /** Inits product P1 and logs in a new email account (or a guest); returns the uid. */
    private fun login(email: String? = "a@b.c", trashTime: Int = 0, guestShowBind: Boolean = false,
                      loginConfig: Map<String, Any> = emptyMap()): String {
        // The product is registered before init, so init reads this test's trash time, guest-bind
        // flag and login config.
        server.addProduct("P1", trashTime = trashTime, guestShowBind = guestShowBind, loginConfig = loginConfig)
        await { AccountApi.init(it) }
        // The init flag is set here by hand once init has answered.
        DataManager.setInitSuccess(true)
        // A null email logs in as a guest; otherwise an account with password pw1234 is created
        // and logged into. The uid passed on by also is unused; the return value comes from
        // DataManager, and the !! throws if no login took effect.
        if (email == null) await { AccountApi.guestLogin(it) }
        else server.addAccount(email, "pw1234").also { uid -> await { AccountApi.login(email, "pw1234", it) } }
        return DataManager.userData!!.uid
    }

    /**
     * A plain FragmentActivity used as a launcher; its shadow records each intent the SDK starts
     * from it.
     */
    private fun host(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /** Opens the screen [from] started; [recreated]: then as the system recreates it, e.g. on rotation. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>, recreated: Boolean = false): T {
        // nextStartedActivity removes the intent it returns, so each call takes the next started
        // screen; with none started the intent is null and the test fails here.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        // Building from the started intent hands the screen its extras; recreate destroys and
        // rebuilds it as a configuration change would.
        return Robolectric.buildActivity(cls, intent).setup().apply { if (recreated) recreate() }.get()
    }

    /**
     * performClick returns true only when a click listener is set, so this also fails for a view
     * nothing listens to.
     */
    private fun click(a: Activity, id: Int) = assertTrue(a.findViewById<View>(id).performClick())

    private fun type(a: Activity, id: Int, text: String?) = a.findViewById<EditText>(id).setText(text)

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun userCenterOpensOnlyAfterLoginAndBindsPpid() {
        val host = host()
        // Before login, enterUserCenter starts no screen.
        qgm.enterUserCenter(host)
        assertNull(shadowOf(host).nextStartedActivity)

        login()
        // The login-types list is applied before the center opens; tearDown empties it again.
        PpidLoginHandler.applyParams(mapOf("loginTypesList" to listOf("20")))
        qgm.enterUserCenter(host)
        val center = next(host, UserCenterActivity::class.java)
        assertEquals("a@b.c", text(center, R.id.tv_user_name))
        // Clicks the PPID row, checks that a WebActivity was started, and returns RESULT_OK with
        // the given id to the center as that page would.
        fun bind(id: String) {
            click(center, R.id.tv_ppid_bind)
            val page = shadowOf(center).nextStartedActivity
            assertEquals(WebActivity::class.java.name, page.component?.className)
            shadowOf(center).receiveResult(page, Activity.RESULT_OK, Intent().putExtra("id", id))
        }
        // An empty id is refused with an alert; a non-empty one hides the PPID row and marks
        // bdPPID bound in DataManager.
        bind("")
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("missing account id", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        bind("pp1")
        waitFor { center.findViewById<View>(R.id.accountCenter_ppid).visibility == View.GONE }
        assertTrue(DataManager.userData!!.bindInfo!!.bdPPID!!.isBind)
        // With a current activity set, the event path opens the user center from it.
        QGSdk.instance.currentActivity = host
        PpidLoginHandler.enterUserCenterByEvent(host)
        next(host, UserCenterActivity::class.java)
    }

    @Test
    fun resendCountsDownFrom60s() {
        val act = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // onCodeSent starts the resend countdown from 60 s. After 30 s of looper time it reads 30s
        // or 29s, depending on whether the tick at exactly 30 s has run, and the label can't be
        // clicked. After 61 s in all it shows the resend text again and is clickable.
        act.onCodeSent()
        val resend = act.findViewById<TextView>(R.id.tv_code_resend)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30))
        assertTrue(resend.text.toString().matches(Regex("(29|30)s")))
        assertFalse(resend.isClickable)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31))
        assertEquals(act.getString(R.string.hw_inputBox_resendCode), resend.text.toString())
        assertTrue(resend.isClickable)
    }

    @Test
    fun guestBindsEmailWithoutCodeUnlessAnotherAccountOwnsIt() {
        login(null)
        server.addAccount("taken@b.c", "pw1234")
        val act = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("auto", "bind")).setup().get()
        type(act, R.id.et_account, "taken@b.c")
        // A submit with no password typed leaves the screen open.
        click(act, R.id.tv_submit)
        assertFalse(act.isFinishing)
        type(act, R.id.et_password, "pw1234")
        // With a password typed, binding an email that another account owns is refused with the
        // server's toast and the screen stays open.
        click(act, R.id.tv_submit)
        waitFor { ShadowToast.getTextOfLatestToast() == "email already used" }
        assertFalse(act.isFinishing)
        // A free email binds with the typed password alone, finishes with RESULT_OK and appears as
        // bindEmail in DataManager.
        type(act, R.id.et_account, "g@b.c")
        click(act, R.id.tv_submit)
        waitFor { act.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertEquals("g@b.c", DataManager.userData!!.bindInfo!!.bindEmail!!.otherAccountName)
    }

    @Test
    fun changeBoundEmailInTwoSteps() {
        login("old@b.c")
        val screen = Robolectric.buildActivity(EmailBindChangeActivity::class.java).setup()
        var act = screen.get()
        // With no email typed, send-code and submit are only checked for listeners; the test then
        // goes on with the current email.
        click(act, R.id.tv_send_code)
        click(act, R.id.tv_submit)
        type(act, R.id.et_account, "old@b.c")
        click(act, R.id.tv_send_code)
        // lastCode stays null until the server has issued a code for that address, so waiting on
        // it orders the next steps after the send.
        waitFor { server.lastCode("old@b.c") != null }
        // A wrong code is answered with a toast; the real one moves the screen to its second step,
        // whose title is checked.
        type(act, R.id.et_code, "000")
        click(act, R.id.tv_submit)
        waitFor { ShadowToast.getTextOfLatestToast() == "wrong code" }
        type(act, R.id.et_code, server.lastCode("old@b.c"))
        click(act, R.id.tv_submit)
        waitFor { text(act, R.id.tv_title) == act.getString(R.string.qg_email_change_new) }
        // A rotation keeps the second step
        act = screen.recreate().get()
        assertEquals(act.getString(R.string.qg_email_change_new), text(act, R.id.tv_title))
        // The second step sends a code to the new address; a correct code finishes the screen with
        // RESULT_OK and the new email as bindEmail.
        type(act, R.id.et_account, "new@b.c")
        click(act, R.id.tv_send_code)
        waitFor { server.lastCode("new@b.c") != null }
        type(act, R.id.et_code, server.lastCode("new@b.c"))
        click(act, R.id.tv_submit)
        waitFor { act.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertEquals("new@b.c", DataManager.userData!!.bindInfo!!.bindEmail!!.otherAccountName)
    }

    @Test
    fun inviteCodeActivatesOrShowsServerMessage() {
        // inviteRequired makes the server ask this account for an invite code after login; GOOD1
        // is the only code added.
        server.addProduct("P1", inviteRequired = true)
        server.addAccount("a@b.c", "pw1234")
        server.addInviteCode("GOOD1")
        await { AccountApi.init(it) }
        val act = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        act.onEmailLogin("a@b.c", "pw1234")
        // iv_clear exists only once the invite-code view is shown, so its appearance marks that
        // the login answer arrived.
        waitFor { act.findViewById<View>(R.id.iv_clear) != null }
        // AB1 leaves submit disabled; BAD1 is sent and refused with the server's toast, keeping
        // the screen open; GOOD1 finishes it.
        type(act, R.id.et_code, "AB1")
        assertFalse(act.findViewById<View>(R.id.tv_submit).isEnabled)
        type(act, R.id.et_code, "BAD1")
        click(act, R.id.tv_submit)
        waitFor { ShadowToast.getTextOfLatestToast() == "invalid invite code" }
        assertFalse(act.isFinishing)
        type(act, R.id.et_code, "GOOD1")
        click(act, R.id.tv_submit)
        waitFor { act.isFinishing }
    }

    @Test
    fun deletionWithAndWithoutTrashTimeAndCancel() {
        val host = host()
        val first = login()
        // With trashTime 0, "no" just closes the center and the account stays; "yes" on a
        // recreated center deletes it at once and logs out.
        qgm.UserTrash(host)
        var center = next(host, UserCenterActivity::class.java)
        click(center, R.id.hw_btn_destroy_account_no)
        assertTrue(center.isFinishing)
        assertTrue(server.hasAccount(first))
        qgm.UserTrash(host)
        center = next(host, UserCenterActivity::class.java, recreated = true)
        click(center, R.id.hw_btn_destroy_account_yes)
        waitFor { !server.hasAccount(first) && DataManager.userData == null }

        // With trashTime 7, "yes" first shows a tip naming the 7 days, and that tip's own confirm
        // logs out while the server keeps the account.
        val second = login("c@d.e", trashTime = 7)
        qgm.UserTrash(host)
        center = next(host, UserCenterActivity::class.java)
        click(center, R.id.hw_btn_destroy_account_yes)
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip.findViewById<TextView>(R.id.tv_content).text.contains("7"))
        tip.findViewById<View>(R.id.hw_btn_destroy_account_yes).performClick()
        waitFor { DataManager.userData == null }
        // Kept for 7 days; a login before then keeps it, else it is gone.
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        // Logging in again at now, within the 7 days, keeps the account, so at now + 8 days it is
        // still there. UserTrashNoUI then trashes it at server time now + 8 days; now + 16 days is
        // past now + 15 days, so hasAccount turns false. server.clock is read on each hasAccount
        // call.
        await { AccountApi.login("c@d.e", "pw1234", it) }
        server.clock = { now + 8 * day }
        assertTrue(server.hasAccount(second))
        qgm.UserTrashNoUI(host)
        waitFor { DataManager.userData == null }
        assertTrue(server.hasAccount(second))
        server.clock = { now + 16 * day }
        assertFalse(server.hasAccount(second))
    }

    @Test
    fun agreementLinksOpenConfiguredPagesOrReportMissing() {
        val host = host()
        server.addProduct("P1")
        // Before the product's URLs have been loaded, the span starts no screen; the test then
        // waits until serviceAgreementUrl is filled.
        AgreementClickableSpan(host, 1).onClick(View(host))
        assertNull(shadowOf(host).nextStartedActivity)
        waitFor { AccountManager.serviceAgreementUrl.isNotEmpty() }
        // Types 1, 2 and 3 open HWWebViewActivity on /agreement, /privacy and /thirdService under
        // the server's base URL.
        for ((type, page) in listOf(1 to "/agreement", 2 to "/privacy", 3 to "/thirdService")) {
            AgreementClickableSpan(host, type).onClick(View(host))
            val web = next(host, HWWebViewActivity::class.java)
            assertEquals(server.baseUrl + page, shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        }
    }

    @Test
    fun productTurnsTheMenuOnForTheFloatAndItsItemsAndGuestBindDialog() {
        val host = host()
        QGSdk.instance.currentActivity = host
        // With no login, the menu shows no dialog.
        PpidLoginHandler.showUserCenterMenu(host)
        assertNull(ShadowDialog.getLatestDialog())
        // A guest with guestShowBind and showMenu on: the float tap opens a dialog instead of
        // starting a screen.
        login(null, guestShowBind = true, loginConfig = mapOf("showMenu" to true))
        qgm.showFloatView(host)
        // One second of looper time lets the float be added before its button is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        FloatManager.getWindow(qgm.floatTag)!!.contentView().findViewById<View>(R.id.gs_float_button).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(host).nextStartedActivity)
        var serviceCalled = false
        SdkCallbackRegistry.setCustomerServiceCallback { serviceCalled = true }
        // Reopens the menu and clicks its i-th row, a child of the first view in the dialog's
        // content.
        fun item(i: Int) {
            PpidLoginHandler.showUserCenterMenu(host)
            val list = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            list.getChildAt(i).performClick()
        }
        // Rows 0 to 3 give the user center, the /service page, the customer-service callback, and
        // for row 3 no screen but a dialog whose yes starts LoginActivity.
        item(0)
        next(host, UserCenterActivity::class.java)
        item(1)
        val web = next(host, HWWebViewActivity::class.java)
        assertEquals(server.baseUrl + "/service", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        item(2)
        assertTrue(serviceCalled)
        item(3)
        assertNull(shadowOf(host).nextStartedActivity)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.hw_btn_destroy_account_yes).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }

    @Test
    fun languageIsSavedAndWrapsTaiwanLocaleBelowApi33() {
        val context: Context = RuntimeEnvironment.getApplication()
        QGSdk.instance.currentActivity = host()
        val defaultLocale = Locale.getDefault()
        // SDK_INT is forced to 32 so LanguageUtil takes its below-33 path, where zh-tw wraps the
        // context in Locale.TAIWAN.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            LanguageUtil.setAppLanguage(context, "zh-tw")
            assertEquals("zh-tw", ConfigReader.getLanguage())
            assertEquals(Locale.TAIWAN, LanguageUtil.wrapContext(context).resources.configuration.locales[0])
        } finally {
            // Restores SDK_INT, the default locale and the saved language so later tests don't
            // inherit them.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
            Locale.setDefault(defaultLocale)
            AgreementStore.save(context, "gs_common_prefs", "app_language", "")
        }
    }
}
