/*
 * Checks that share, review, bind, customer-service and analytics requests made through the proxy
 * reach the matching SDK classes with their parsed arguments, and that outcomes return to Unity as
 * messages. With withServer false, no account server runs unless a test calls initialised. That
 * helper starts one and registers P1 with the evtTool map that later tests check against, such as
 * afConfig and adjustConfig. The SDK classes keep what they received in static lists and objects,
 * and tearDown empties them so records don't carry from one test into the next.
 */
package com.qk.unity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.adjust.sdk.Adjust
import com.appsflyer.AppsFlyerLib
import com.facebook.appevents.AppEventsLogger
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.tapsdk.tapdb.TapDB
import com.torrora.android.sdk.AppsFlyerManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileNotFoundException

/** Share, review, bind and analytics jobs as Unity drives them through the proxy. */
@RunWith(RobolectricTestRunner::class)
class ShareAnalyticsTest : UnityHarness(withServer = false) {
    @After
    fun tearDown() {
        // Clears the lists that hold shares shown, Facebook events, Adjust events, ad revenues and
        // TapDB events.
        listOf(ShareDialog.shown, AppEventsLogger.events, Adjust.events, Adjust.adRevenues, TapDB.events).forEach { it.clear() }
        ReviewManagerFactory.launched = 0
        // Copies the keys into a list first, because removing entries while the JSONObject's
        // keys() iterator is open is not allowed.
        listOf(TapDB.staticProperties, TapDB.device, TapDB.user).forEach { o -> o.keys().asSequence().toList().forEach(o::remove) }
        // Without this reset, a conversion listener set during one test would still be registered
        // for the next.
        AppsFlyerManager.setConversionListener(null)
    }

    /** A proxy whose messages reach the "Game" object. */
    private fun named() = proxy().also { it.setUnityGameObjectName("Game") }

    /** An initialised proxy against the server stand-in, whose product configures [evtTool]. */
    private fun initialised(evtTool: Map<String, Any> = emptyMap()): QuickUnityPlayerProxyActivity {
        // The harness skipped the server here, so it is created now. tearDownUnity still stops it,
        // because it checks whether server was initialised.
        server = startServer().also { it.addProduct("P1", evtTool = evtTool) }
        return inited()
    }

    /**
     * Writes a 2x2 PNG into the app's files directory and returns its path.
     */
    private fun png(name: String) = File(app.filesDir, name).apply {
        outputStream().use { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    /** As on a device, the resolver can't open a bare path ([path] is no content URI). */
    private fun noProvider(path: String) = path.also {
        // Any openInputStream on this Uri throws, so a bitmap the proxy shares from it must come
        // from reading the file itself.
        shadowOf(app.contentResolver).registerInputStreamSupplier(Uri.parse(it)) { throw FileNotFoundException("No content provider: $it") }
    }

    /** Plays the Facebook app answering the share the proxy asked for. */
    private fun answer(a: Activity, code: Int) {
        // Taking the request also consumes it. Checking the action makes sure the result goes to
        // the share request and not to some other one.
        val asked = shadowOf(a).nextStartedActivityForResult
        assertEquals(ShareDialog.ACTION, asked.intent.action)
        shadowOf(a).receiveResult(asked.intent, code, null)
    }

    @Test
    fun facebookSharesLinkImageAndRolePost() {
        val a = named()
        a.requestShareUrl("https://game.example/news", "#tag")
        idle()
        assertEquals("https://game.example/news", (ShareDialog.shown.last() as ShareLinkContent).contentUrl.toString())
        // RESULT_OK becomes onShareSuccess with an empty message.
        answer(a, Activity.RESULT_OK)
        assertEquals("", got("onShareSuccess"))

        a.requestShareImg(noProvider(png("shot.png")), "#tag")
        idle()
        assertNotNull((ShareDialog.shown.last() as SharePhotoContent).photos[0].bitmap)
        // The bitmap was read even though the resolver refuses the path. A canceled result becomes
        // onShareCancel.
        answer(a, Activity.RESULT_CANCELED)
        assertEquals("", got("onShareCancel"))
        a.requestShareUrl("https://game.example/x", "")
        idle()
        // A code that is neither OK nor canceled (7) ends in onShareFailed.
        answer(a, 7)
        assertEquals("", got("onShareFailed"))

        val before = ShareDialog.shown.size
        a.requestShareImg(noProvider(File(app.filesDir, "missing.png").path), "")
        idle()
        // When the image file is missing, no share dialog is shown at all.
        assertEquals(before, ShareDialog.shown.size)

        a.requestShare("s1", "r9")
        idle()
        val url = (ShareDialog.shown.last() as ShareLinkContent).contentUrl!!
        assertEquals(a.packageName, url.getQueryParameter("id"))
        // The role post shares a link whose id parameter is the package name and whose referrer is
        // a query string of the server and role ids.
        assertEquals("serverId=s1&roleId=r9", url.getQueryParameter("referrer"))
    }

    @Test
    fun tiktokAndInstagramIntentsCarryFileProviderUris() {
        val a = named()
        // Two separate files are needed for the multi-image share.
        val (one, two) = png("a.png") to png("b.png")
        val authority = a.packageName + ".qgFileProvider"
        a.requestShareToTikTok(one)
        idle()
        var i = shadowOf(a).nextStartedActivity
        // The TikTok share is sent to the app's package and points at a file-provider Uri, not a
        // raw path.
        assertEquals(listOf(Intent.ACTION_SEND, "image/*", "com.ss.android.ugc.trill"), listOf(i.action, i.type, i.`package`))
        assertEquals(authority, i.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        a.requestShareToTikTok2("$one,$two")
        idle()
        i = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, i.action)
        assertEquals(listOf(authority, authority), i.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { it.authority })

        a.requestShareToTikTokVideo(one)
        idle()
        assertEquals("video/*", shadowOf(a).nextStartedActivity.type)

        a.requestShareToIns(one)
        idle()
        i = shadowOf(a).nextStartedActivity
        // The Instagram share names no target package.
        assertEquals(listOf(Intent.ACTION_SEND, "image/*", null), listOf(i.action, i.type, i.`package`))
        assertEquals(authority, i.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        // With checkActivities on, startActivity throws when no activity resolves the intent,
        // which leads to the not-installed toast.
        shadowOf(app).checkActivities(true)
        a.requestShareToTikTok(one)
        idle()
        assertEquals("TikTok not installed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reviewFinishReachesUnity() {
        val a = named()
        a.requestOpenReview()
        // The method name is matched with the spelling the proxy uses.
        waitFor { got("oNOpenReviewFinish") != null }
        assertEquals(1, ReviewManagerFactory.launched)
    }

    @Test
    fun bindUserReportsTheBoundProviderOrTheRefusal() {
        val a = initialised()
        a.requestFreeLogin()
        waitFor { got("onLoginSuccess") != null }
        // A Facebook bind through openType "6" comes back with bindFacebook set and the given
        // account name.
        a.requestBindUser("""{"openType":"6","userOpenId":"fb-1","otherAccountName":"Ann"}""")
        waitFor { got("onBindSuccess") != null }
        val info = JSONObject(got("onBindSuccess")!!)
        assertTrue(info.getBoolean("bindFacebook"))
        assertEquals("Ann", info.getString("fbAccountName"))

        // An empty userOpenId makes the bind fail.
        a.requestBindUser("""{"openType":"6","userOpenId":""}""")
        waitFor { got("onBindFailed") != null }
    }

    @Test
    fun eventsReachTheirSdksWithParsedParameters() {
        // useMetaData installed this same Bundle object, so keys put into it after setUp are still
        // visible when the proxy initialises.
        meta.putString("AF_DEBUG", "true")
        val a = initialised(mapOf("afConfig" to mapOf("devKey" to "devkey1")))
        // JSON parameter strings are parsed into the event's Bundle.
        a.requestFacebookEvent("level", 2.5, """{"k":"v"}""")
        AppEventsLogger.events.last().let { assertEquals(listOf("level", 2.5, "v"), listOf(it.name, it.value, it.params!!.getString("k"))) }
        a.requestFacebookPurchase(4.99, "USD", """{"item":"gem"}""")
        AppEventsLogger.events.last().let { assertEquals(listOf(4.99, "USD", "gem"), listOf(it.value, it.currency, it.params!!.getString("item"))) }
        a.requestFacebookInitiatedCheckout("c", "id1", "t", 3, true, "EUR", 9.0)
        // The checkout call is logged as fb_mobile_initiated_checkout, with the final 9.0 as the
        // value and 3 as fb_num_items.
        AppEventsLogger.events.last().let { assertEquals(listOf("fb_mobile_initiated_checkout", 9.0, 3), listOf(it.name, it.value, it.params!!.getInt("fb_num_items"))) }

        a.requestAdjustEvent("tok1", """{"a":"1"}""")
        // Revenue and currency arrive as strings. The five-argument form also carries an order id,
        // while the four-argument form on the next line has none.
        a.requestAdjustEvent("tok2", "EUR", "1.5", "ord", """{"b":"2"}""")
        a.requestAdjustEvent("tok3", "EUR", "2", """{"c":"3"}""")
        assertEquals(listOf("tok1", "tok2", "tok3"), Adjust.events.map { it.eventToken })
        Adjust.events[1].let { assertEquals(listOf(1.5, "EUR", "ord", "2"), listOf(it.revenue, it.currency, it.orderId, it.callbackParameters["b"])) }
        assertEquals("3", Adjust.events[2].callbackParameters["c"])
        a.requestAdjustAdRevenue("max", "0.01", "USD", 2, "net", "unit", "place", """{"d":"4"}""")
        // The ad revenue string "0.01" is parsed to a double, and the impression count and
        // placement are passed through.
        Adjust.adRevenues.last().let { assertEquals(listOf(0.01, 2, "place", "4"), listOf(it.revenue, it.adImpressionsCount, it.adRevenuePlacement, it.callbackParameters["d"])) }

        a.requestFirebaseEvent("fe", """{"x":"y"}""")
        FirebaseAnalytics.getInstance(app).events.last().let { assertEquals("fe" to "y", it.first to it.second!!.getString("x")) }

        a.requestTapDBTrackEvent("te", """{"p":2}""")
        // Parsed JSON keeps 2 as a number, not a string.
        TapDB.events.last().let { assertEquals(listOf("te", 2), listOf(it.first, it.second.get("p"))) }
        a.requestTapDBUserAdd("""{"coins":5}""")
        assertEquals(5, TapDB.user.getInt("coins"))
        a.requestTapDBDeviceUpdate("{bad")
        // Malformed JSON leaves the device properties empty, and no exception escapes the call.
        assertEquals(0, TapDB.device.length())

        ShadowLog.clear()
        a.requestAppsFlyerEvent("af_level", """{"lv":3}""")
        // The AppsFlyer event is seen only through its log output, which is written
        // asynchronously, so the log is cleared first and then polled.
        waitFor { ShadowLog.getLogs().any { it.tag.startsWith("AppsFlyer") && it.msg.contains("af_level") } }
    }

    @Test
    fun idsAndConversionResultsReachUnity() {
        meta.putString("DEV_KEY", "devkey1")
        val a = initialised(mapOf("afConfig" to mapOf("devKey" to "devkey1"), "adjustConfig" to mapOf("appToken" to "adj1")))
        val afId = a.requestAppsFlyerId()
        assertFalse(afId.isNullOrEmpty())
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app), afId)
        // The Adjust app token comes from the product's adjustConfig, and the environment is
        // expected to be sandbox.
        assertEquals(listOf("adj1", "sandbox"), Adjust.config!!.let { listOf(it.appToken, it.environment) })
        a.requestAdjustId()
        // got is read at once, so onGetAdjustIdResult is sent before requestAdjustId returns.
        assertFalse(got("onGetAdjustIdResult").isNullOrEmpty())
        // Calls the conversion callback directly. The map reaches Unity as a JSON object.
        AppsFlyerManager.onConversionDataSuccess(mutableMapOf<String, Any>("af_status" to "Organic"))
        assertEquals("Organic", JSONObject(got("onConversionDataSuccess")!!).getString("af_status"))
    }

    @Test
    fun customerServiceWithoutItsPluginOnlyLogs() {
        val a = named()
        ShadowLog.clear()
        a.requestCustomInit("c", "k", "app", "h", "u", "n", "s", "sn", "r", "rn")
        a.requestGoChatActivity()
        idle()
        // Without the customer-service plugin, each of the two calls logs this line once.
        assertEquals(2, ShadowLog.getLogsForTag("QGUnityProxyImp").count { it.msg == "not found custom service sdk" })
        // Apart from login trace events, nothing is sent to Unity.
        assertNull(sent.firstOrNull { it.first != "callLoginTraceEventToGame" })
    }
}
