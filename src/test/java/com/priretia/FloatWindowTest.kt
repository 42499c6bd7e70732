/*
 * Robolectric tests of the floating window: the builder, the FloatManager registry keyed by tag,
 * the proxy's show and close after init and login, the overlay permission request, drag docking
 * and focus flags. The mdpi 1080x1920 dp qualifier makes 1 dp one pixel, so widths and positions
 * below are in pixels. Windows are looked up by tag, and tearDown dismisses both the SDK's tag and
 * "t" so no window outlives a test.
 */
package com.priretia

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager.LayoutParams
import android.widget.EditText
import com.qk.unity.QuickUnityPlayerProxyActivity
import com.qk.unity.startServer
import com.qk.unity.useMetaData
import com.sdk.server.AccountServer
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
class FloatWindowTest {
    /**
     * Lazy, so the activity is built only by tests that use it.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val sdkTag = QuickGameManager.getInstance().floatTag
    /**
     * Only the proxy test starts a server; the null-safe stop in tearDown covers the rest.
     */
    private var server: AccountServer? = null

    @After
    fun tearDown() {
        listOf(sdkTag, "t").forEach { FloatManager.dismiss(it, true) }
        server?.stop()
        DataManager.clearUserData()
        DataManager.setInitSuccess(false)
    }

    /**
     * Advances the main looper's clock, running posted and delayed tasks such as animations.
     */
    private fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun until(ok: () -> Boolean) {
        // Up to 100 rounds of 50 ms real sleep plus 50 ms looper time, about 5 s, before the final
        // assert fails.
        repeat(100) { if (ok()) return; Thread.sleep(50); idle(50) }
        assertTrue(ok())
    }

    private fun builder() = FloatWindow.create(activity).setTag("t").setLayout(R.layout.gs_float_view, null)

    @Test
    fun proxyShowsAndClosesFloatAfterLogin() {
        // Built but never created: show and close on it leave no window.
        val unborn = Robolectric.buildActivity(QuickUnityPlayerProxyActivity::class.java).get()
        unborn.requestShowFloat()
        unborn.requestCloseFloat()
        idle()
        assertNull(FloatManager.getWindow(sdkTag))

        server = startServer().also { it.addProduct("P1") }
        // The proxy reads its product code from this meta-data; the server serves P1.
        useMetaData(Bundle().apply { putString("QKproductCode", "abP1") })
        val proxy = Robolectric.buildActivity(QuickUnityPlayerProxyActivity::class.java).setup().get()
        proxy.setUnityGameObjectName("Game")
        proxy.doInit()
        until { DataManager.isInitSuccess() }
        proxy.requestFreeLogin()
        until { DataManager.userData != null }

        proxy.requestShowFloat()
        idle()
        val win = FloatManager.getWindow(sdkTag)!!
        val view = win.contentView()
        assertTrue(view.isAttachedToWindow)
        // TYPE_APPLICATION: the float is attached to the activity's window, which needs no overlay
        // permission.
        assertEquals(LayoutParams.TYPE_APPLICATION, win.layoutParams().type)
        // A tap opens the user center (the menu is off).
        view.findViewById<View>(R.id.gs_float_button).performClick()
        assertEquals(
            "com.torrora.android.sdk.user.activity.UserCenterActivity",
            shadowOf(proxy).nextStartedActivity.component!!.className
        )

        // Closing removes the window from FloatManager and detaches its view.
        proxy.requestCloseFloat()
        idle()
        assertNull(FloatManager.getWindow(sdkTag))
        assertFalse(view.isAttachedToWindow)
    }

    @Test
    fun noLayoutThrowsAndRefusedPermissionOnlyReports() {
        // show without a layout throws with this message.
        val e = runCatching { FloatWindow.create(activity).setTag("t").show() }.exceptionOrNull()
        assertEquals("No layout exception. You need to set up the layout file.", e?.message)

        val errors = mutableListOf<String?>()
        val b = builder().configure { it.errorCallback = { _, msg, _ -> errors += msg } }
        // config is private, so reflection sets displayScope to ALL_TIME; with it, show starts the
        // overlay-permission screen for a result.
        FloatWindow.FloatBuilder::class.java.getDeclaredField("config")
            .apply { isAccessible = true }.get(b).let { (it as FloatConfig).displayScope = DisplayScope.ALL_TIME }
        b.show()
        idle()
        val sa = shadowOf(activity)
        val ask = sa.nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.action)
        // A refusal reaches errorCallback once with this message, and no window is registered.
        sa.receiveResult(ask, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(listOf("No permission exception. You need to turn on overlay permissions."), errors)
        assertNull(FloatManager.getWindow("t"))

        // Granted on the second ask: the float shows above other apps.
        b.show()
        idle()
        val again = sa.nextStartedActivityForResult.intent
        // Permission is granted before the result comes back, so this show ends with an
        // overlay-type window.
        ShadowSettings.setCanDrawOverlays(true)
        sa.receiveResult(again, Activity.RESULT_OK, null)
        idle()
        assertEquals(LayoutParams.TYPE_APPLICATION_OVERLAY, FloatManager.getWindow("t")!!.layoutParams().type)
    }

    private fun drag(view: View, fromX: Float, toX: Float) {
        var t = 0L
        // Timestamps count up per event and y stays 300, so only x moves.
        fun ev(action: Int, x: Float) = MotionEvent.obtain(0, t++, action, x, 300f, 0)
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, fromX))
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, toX))
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, toX))
    }

    @Test
    fun dragAndReleaseDocksToNearerSide() {
        QuickGameManager.getInstance().showFloatView(activity)
        idle()
        val win = FloatManager.getWindow(sdkTag)!!
        val lp = win.layoutParams()
        val view = win.contentView()
        // Starts at x 0 with a 48 px wide view.
        assertEquals(0, lp.x)
        assertEquals(48, view.width)
        // Released at x 100: leftGap 100 < rightGap 1080 - 148, so it docks left.
        drag(view, 20f, 120f)
        // lp.x follows the finger at once; the move to the edge runs only when the looper
        // advances.
        assertEquals(100, lp.x)
        idle()
        assertEquals(0, lp.x)
        // Released at x 900: rightGap 132 is nearer, so it docks at the right edge.
        drag(view, 20f, 920f)
        idle()
        // Right dock: 1080 - 48 = 1032.
        assertEquals(1080 - 48, lp.x)
    }

    @Test
    fun focusInputAndBlockSwitchFocusFlags() {
        builder().show()
        idle()
        val lp = FloatManager.getWindow("t")!!.layoutParams()
        // The float starts unfocusable; focusInput leaves exactly FLAG_NOT_TOUCH_MODAL, so the
        // window can take focus for the EditText.
        assertTrue(lp.flags and LayoutParams.FLAG_NOT_FOCUSABLE != 0)
        FloatingInputHelper.focusInput(EditText(activity), "t")
        assertEquals(LayoutParams.FLAG_NOT_TOUCH_MODAL, lp.flags)
        // blockWindowFocus adds FLAG_NOT_FOCUSABLE back and returns non-null for a known tag, null
        // for an unknown one.
        assertNotNull(FloatingInputHelper.blockWindowFocus("t"))
        assertEquals(LayoutParams.FLAG_NOT_TOUCH_MODAL or LayoutParams.FLAG_NOT_FOCUSABLE, lp.flags)
        assertNull(FloatingInputHelper.blockWindowFocus("none"))
    }
}
