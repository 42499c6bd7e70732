/*
 * Exercises the proxy's initialisation, device and country queries, role update, order finish,
 * logout, account deletion and login tracing the way Unity calls them. The tests check both the
 * messages captured in sent and the records on the account server. ready registers product P1 and
 * initialises, and loggedIn adds a guest login on top. Tests that need other products call proxy
 * and doInit themselves. Init results are held back until setUnityGameObjectName gives them a
 * target. Closer records the action of the ActionEvent that the event dispatcher carries during
 * logout.
 */
package com.qk.unity

import com.priretia.ActionEvent
import com.priretia.DataManager
import com.sdk.common.EventDispatcher
import com.sdk.core.ServerConfig
import com.sdk.server.AccountServer
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.login.LoginActivity
import com.torrora.android.sdk.login.PpidLoginHandler
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The core jobs as Unity drives them through the proxy, against the account-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class QuickUnityPlayerProxyTest : UnityHarness() {
    /**
     * Records the action of the last ActionEvent it received. It is registered on the default
     * dispatcher only around logout.
     */
    class Closer {
        var action: String? = null

        @Subscribe
        fun on(e: ActionEvent) {
            action = e.action
        }
    }

    /** An initialised proxy of product P1. */
    private fun ready() = inited(proxy().also { server.addProduct("P1") })

    /** An initialised proxy with a logged-in guest. */
    private fun loggedIn(): QuickUnityPlayerProxyActivity = ready().also {
        it.requestFreeLogin()
        waitFor { got("onLoginSuccess") != null }
    }

    @Test
    fun initResultWaitsForTheGameObjectAndPpidTurnsEmailLoginOff() {
        // P1's list includes "20" and P2's does not. With P1, email login is hidden and PPID login
        // is enabled; with P2, both email and guest login show.
        server.addProduct("P1", listOf("1", "13", "20"))
        server.addProduct("P2", listOf("1", "13"))
        val a = proxy()
        a.doInit()
        waitFor { DataManager.isInitSuccess() }
        // Init has finished in DataManager, but nothing reaches Unity until the game object has a
        // name.
        assertTrue(sent.isEmpty())
        a.setUnityGameObjectName("Game")
        assertEquals("{}", got("onInitSuccess"))
        assertFalse(InitData.showEmailLogin)
        assertTrue(PpidLoginHandler.isPpidLoginEnabled())

        // Clearing the init flag makes waitFor below wait for this second init, instead of passing
        // at once on the first init's result.
        meta.putString("QKproductCode", "abP2")
        DataManager.setInitSuccess(false)
        a.doInit()
        waitFor { DataManager.isInitSuccess() }
        assertTrue(InitData.showEmailLogin && InitData.showGuestLogin)
    }

    @Test
    fun initFailureReachesUnityWithTheReason() {
        // "abNONE" names no server product. The server's "unknown product" reason reaches Unity as
        // msg, and here it is sent at once because the name is already set.
        val a = proxy("abNONE")
        a.setUnityGameObjectName("Game")
        a.doInit()
        waitFor { got("onInitFailed") != null }
        assertEquals("unknown product", JSONObject(got("onInitFailed")!!).getString("msg"))

        sent.clear()
        // A server that is started and stopped at once yields a base URL with nothing listening,
        // so init fails at the network level and the success flag stays false.
        val gone = AccountServer.start().also { it.stop() }
        ServerConfig.baseUrl = gone.baseUrl
        a.doInit()
        waitFor { got("onInitFailed") != null }
        assertFalse(DataManager.isInitSuccess())
    }

    @Test
    fun queriesRoleInfoOrderFinishAndLogout() {
        val a = ready()
        assertEquals("", a.getUserId_2())
        val deviceId = a.requestGetDeviceId()
        assertTrue(deviceId.isNotEmpty())
        // A second proxy instance returns the same device id.
        assertEquals(deviceId, proxy().requestGetDeviceId())
        assertEquals("US", JSONObject(a.requestCountryInfo()).getString("countryCode"))
        a.requestFreeLogin()
        waitFor { got("onLoginSuccess") != null }
        val uid = a.getUserId_2()
        assertNotEquals("", uid)
        assertEquals(uid, JSONObject(got("onLoginSuccess")!!).getString("userId"))

        a.requestUpdateRole("S1", "1", "Hero", "r1", "2", "10")
        // The role upload is asynchronous, so the test polls the server. The role id is also kept
        // locally in DataManager.roleInfo.
        waitFor { server.roleOf(uid) != null }
        assertEquals("Hero", server.roleOf(uid)!!["roleName"])
        assertEquals("r1", DataManager.roleInfo?.roleId)

        server.addOrder(uid, "O1", "g1")
        a.requestSingleGameOrderFinish("O1")
        waitFor { server.orderStatus("O1") == "finished" }

        // The token is read before logout, because logout clears the user data that holds it. It
        // is used afterwards to check that the server session ended.
        val token = DataManager.authToken!!
        val closer = Closer().also { EventDispatcher.getDefault().register(it) }
        // try/finally unregisters Closer even when an assertion fails, so it never stays on the
        // shared dispatcher.
        try {
            a.requestLogout()
            waitFor { got("onLogoutSuccess") != null }
            assertEquals("action.logout", closer.action)
        } finally {
            EventDispatcher.getDefault().unregister(closer)
        }
        assertEquals("", a.getUserId_2())
        assertEquals(null, DataManager.roleInfo)
        waitFor { !server.isLoggedIn(token) }
    }

    @Test
    fun userTrashNoUiDeletesTheAccountAndLogsOut() {
        val a = loggedIn()
        val uid = a.getUserId_2()
        // Deletes the account on the server without any screen and reports the result as
        // onLogoutSuccess.
        a.requestUserTrashNoUI()
        waitFor { got("onLogoutSuccess") != null }
        assertFalse(server.hasAccount(uid))
        assertEquals("", a.getUserId_2())
    }

    @Test
    fun loginStepsReachUnityAsTraceEvents() {
        val a = ready()
        a.requestLogin()
        idle()
        // Creating and then destroying the LoginActivity that requestLogin started is enough for a
        // "SHOW" trace event to reach Unity.
        Robolectric.buildActivity(LoginActivity::class.java, shadowOf(a).nextStartedActivity).setup().destroy()
        val trace = JSONObject(got("callLoginTraceEventToGame")!!)
        assertEquals("SHOW", trace.getString("name"))
    }
}
