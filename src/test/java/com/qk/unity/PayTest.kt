/*
 * Drives in-app and subscription purchases, store product queries and the refund repay flow
 * through the proxy activity, then checks the messages Unity receives and the order status the
 * account server records. Each test starts with loggedIn, which initialises the proxy and waits
 * for a guest's onLoginSuccess. setUp must first register product P1 on the server and the gem and
 * vip products in PlayStore. A purchase made before PlayStore.payHook is set ends in cancel, and
 * one made with the paid hook succeeds. Every activity built through open is kept, so tearDown can
 * close it before PlayStore.reset clears the billing state that all tests share.
 */
package com.qk.unity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.PlayStore
import com.android.billingclient.api.Purchase
import com.priretia.DataManager
import com.priretia.LoadingDialogHelper
import com.torrora.android.sdk.R
import com.torrora.android.sdk.refund.RefundRePayActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Payments as Unity drives them through the proxy, against the account server and the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class PayTest : UnityHarness() {
    /**
     * Holds each controller built by open, so tearDown can take every activity through pause, stop
     * and destroy, including the RefundRePayActivity screens.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** The test's own "paid" store: the flow's product bought under the flow's order id. */
    private val paid: (BillingFlowParams) -> Purchase = { p ->
        val id = p.items[0].details!!.productId
        val json = JSONObject().put("productId", id).put("orderId", "GPA.$id").put("purchaseToken", "tok" + p.profileId)
            .put("obfuscatedAccountId", p.accountId).put("obfuscatedProfileId", p.profileId)
        if (id == "vip") json.put("autoRenewing", true)
        Purchase(json.toString(), "sig")
    }

    @Before
    fun setUp() {
        // The harness meta-data names the product as abP1, so initialisation finds this server
        // product.
        server.addProduct("P1")
        // The store knows only these two ids; buying any other id, such as "nope", ends in
        // onPayFailed. Later tests expect the "inapp" gem purchase to be consumed and the "subs"
        // vip purchase to be acknowledged.
        PlayStore.addProduct("""{"productId":"gem","type":"inapp","title":"Gems","price":"$0.99"}""")
        PlayStore.addProduct("""{"productId":"vip","type":"subs","title":"VIP","price":"$4.99"}""")
    }

    @After
    fun tearDown() {
        // Activities are closed before PlayStore.reset runs.
        opened.forEach { it.pause().stop().destroy() }
        PlayStore.reset()
    }

    /**
     * setup() runs create, start, resume and makes the activity visible. With a null intent, the
     * activity gets Robolectric's default launch intent.
     */
    private fun <T : Activity> open(c: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(c, intent).also { opened += it }.setup().get()

    /**
     * await removes any earlier onLoginSuccess message before it waits, so a message left from
     * initialisation or a previous login can't satisfy it.
     */
    private fun loggedIn() = inited(open(QuickUnityPlayerProxyActivity::class.java)).also {
        it.requestFreeLogin()
        await("onLoginSuccess")
    }

    /**
     * Only the product, price and type change between calls. "cp1" and "x=1" come back in the
     * callbacks as orderNo and extraParam. The price string is parsed as a number.
     */
    private fun QuickUnityPlayerProxyActivity.buy(product: String, price: String = "0.99", type: String = "") =
        requestPay("Gems", "cp1", "x=1", price, product, type, "USD", "", "r1", "3", "Ann", "s1", "0")

    @Test
    fun payEndsCanceledUntilTheStoreIsPaidThenIsVerifiedAndConsumed() {
        val a = loggedIn()
        a.buy("gem")
        // With no payHook, the store answers with a cancel. The server order was already created,
        // so its status stays "created" instead of "paid".
        val cancel = JSONObject(await("onPayCancel"))
        assertEquals("cp1", cancel.getString("orderNo"))
        assertEquals("x=1", cancel.getString("extraParam"))
        assertEquals("created", server.orderStatus(cancel.getString("orderId")))

        PlayStore.payHook = paid
        a.buy("gem")
        val ok = JSONObject(await("onPaySuccess"))
        assertEquals("paid", server.orderStatus(ok.getString("orderId")))
        assertEquals("cp1", ok.getString("orderNo"))
        assertEquals("x=1", ok.getString("extraParam"))
        // Consumption happens after onPaySuccess, so the test polls until the gem purchase has
        // left PlayStore's owned list.
        waitFor { PlayStore.owned.isEmpty() }
    }

    @Test
    fun subscriptionIsAcknowledgedAndReachesTheSubscriptionCallback() {
        PlayStore.payHook = paid
        val a = loggedIn()
        a.buy("vip", type = "subs")
        val orderId = JSONObject(await("onPaySuccess")).getString("orderId")
        // got is read straight after onPaySuccess arrives, so onSubsSkuCallback must already have
        // been sent by then.
        assertEquals("vip", JSONObject(got("onSubsSkuCallback")!!).getString("productId"))
        // single() requires exactly one owned purchase. A subscription stays owned and is only
        // acknowledged, unlike the consumed gem.
        waitFor { PlayStore.owned.single().isAcknowledged }
        assertEquals("paid", server.orderStatus(orderId))
    }

    @Test
    fun unknownProductFailsAndNonNumericPriceThrows() {
        PlayStore.payHook = paid
        val a = loggedIn()
        a.buy("nope")
        // A purchase of an unknown product still reports a non-empty orderId in onPayFailed.
        assertTrue(JSONObject(await("onPayFailed")).getString("orderId").isNotEmpty())
        // The bad price fails inside requestPay on the calling thread, so the exception escapes
        // the call instead of arriving as a Unity message.
        assertThrows(NumberFormatException::class.java) { a.buy("gem", price = "abc") }
    }

    @Test
    fun queryGoogleSkuGivesTheOriginalJsonOfKnownProducts() {
        val a = loggedIn()
        // Ids are comma-separated and unknown ids are dropped. Each array entry is a string that
        // holds one product's JSON as given to addProduct, so it is parsed again to read the
        // title.
        a.requestQueryGoogleSku("gem,nope")
        val list = JSONArray(await("onQueryGoogleSkuResult"))
        assertEquals(1, list.length())
        assertEquals("Gems", JSONObject(list.getString(0)).getString("title"))
        a.requestQueryGoogleSku("nope")
        // When no id is known, the answer is an empty string, not "[]".
        assertEquals("", await("onQueryGoogleSkuResult"))
        a.requestQueryGoogleSku("")
        assertEquals("", got("onQueryGoogleSkuResult"))
    }

    @Test
    fun refundedAccountRepaysThenStartsTheGame() {
        val a = loggedIn()
        // Records refund order R1 against the logged-in uid. The next login then opens the repay
        // screen instead of reporting success.
        server.addRefund(DataManager.userData!!.uid, "R1", "Gems", "$", "0.99", "gem")
        a.requestFreeLogin()
        // The screen starts only after the server answers the login. peek leaves the intent in
        // place, so nextStartedActivity can take it on the next line.
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(RefundRePayActivity::class.java.name, intent.component!!.className)
        val r = open(RefundRePayActivity::class.java, intent)
        r.findViewById<View>(R.id.btn_start_pay).performClick()
        // The list is filled once the server returns the refund orders. The lookups are null-safe
        // because lv_list may not exist until that screen is shown.
        waitFor { (r.findViewById<ListView?>(R.id.lv_list)?.adapter?.count ?: 0) == 1 }
        val list = r.findViewById<ListView>(R.id.lv_list)
        // getView builds a fresh row from the adapter, and clicking its pay button opens the
        // confirmation dialog read next.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.btn_to_pay).performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(LoadingDialogHelper.isShowing(r))
        // The store's answer still comes when memory is collected while it is awaited
        val looper = shadowOf(Looper.getMainLooper())
        // Runs pending main-looper tasks one at a time, with a System.gc before each, until the
        // loading dialog hides.
        waitFor { while (!looper.isIdle) { System.gc(); looper.runOneTask() }; !LoadingDialogHelper.isShowing(r) }
        // No payHook was set, so the repay did not complete and the same dialog stays open for
        // another try.
        assertTrue(dialog.isShowing)

        PlayStore.payHook = paid
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        // The start-game button appears only after the repay has been recorded, which the "repaid"
        // status then confirms.
        waitFor { r.findViewById<View?>(R.id.btn_start_game) != null }
        assertEquals("repaid", server.orderStatus("R1"))
        // sent is cleared so that the onLoginSuccess awaited below can only come from the
        // start-game click.
        sent.clear()
        r.findViewById<View>(R.id.btn_start_game).performClick()
        waitFor { got("onLoginSuccess") != null }
        assertTrue(r.isFinishing)
    }

    @Test
    fun exitOrBackOnTheBanTipsEndsTheLoginAndBackOnCompletedStartsTheGame() {
        // Exit and back are each tried on a fresh logged-in proxy and a repay screen opened
        // without an intent.
        for (leave in listOf<(Activity) -> Unit>({ it.findViewById<View>(R.id.btn_exit).performClick() }, { it.onBackPressed() })) {
            val a = loggedIn()
            val r = open(RefundRePayActivity::class.java)
            sent.clear()
            leave(r)
            assertTrue(r.isFinishing)
            // Leaving this screen reports onLoginFailed with stateCode 2 and leaves the proxy with
            // no user id.
            assertEquals(2, JSONObject(got("onLoginFailed")!!).getInt("stateCode"))
            assertEquals("", a.getUserId_2())
        }
        loggedIn()
        // On the screen that showFragment(3) selects, back finishes the activity and reports
        // onLoginSuccess instead of a failure.
        val r = open(RefundRePayActivity::class.java).apply { showFragment(3) }
        // idle lets the fragment change take effect before back is pressed.
        idle()
        sent.clear()
        r.onBackPressed()
        assertTrue(r.isFinishing)
        assertTrue(got("onLoginSuccess") != null)
    }
}
