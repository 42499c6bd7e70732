package com.qk.unity

import android.os.Bundle
import android.os.Looper
import com.priretia.DataManager
import com.priretia.SdkCallbackRegistry
import com.sdk.core.ServerConfig
import com.sdk.server.AccountServer
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.login.PpidLoginHandler
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper's due tasks. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Sleeps and idles the main looper until [cond] holds, failing after 10 s. */
fun waitFor(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!cond() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        idle()
    }
    assertTrue("timed out", cond())
}

/** Starts the account-server stand-in and points the SDK at it. */
fun startServer(): AccountServer = AccountServer.start().also { ServerConfig.baseUrl = it.baseUrl }

/** Makes [meta] the app's manifest meta-data. */
fun useMetaData(meta: Bundle) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = meta
}

/** Base of the tests that drive the proxy as Unity does; [withServer] starts the account-server stand-in before each test. */
abstract class UnityHarness(private val withServer: Boolean = true) {
    protected lateinit var server: AccountServer
    /** Unity messages as "method" to "message". */
    protected val sent = mutableListOf<Pair<String, String>>()
    protected val meta = Bundle().apply { putString("QKproductCode", "abP1") }
    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUpUnity() {
        if (withServer) server = startServer()
        UnityPlayer.receiver = UnityPlayer.Receiver { _, m, msg -> sent += m to msg }
        useMetaData(meta)
    }

    @After
    fun tearDownUnity() {
        if (::server.isInitialized) server.stop()
        ServerConfig.baseUrl = ""
        UnityPlayer.receiver = null
        DataManager.clearUserData()
        DataManager.setInitSuccess(false)
        DataManager.initData = InitData()
        PpidLoginHandler.applyParams(mapOf("loginTypesList" to emptyList<String>()))
        InitData.applyLoginTypes(emptyList())
        SdkCallbackRegistry.setSdkCallback(null)
    }

    protected fun got(method: String) = sent.lastOrNull { it.first == method }?.second

    /** Drops earlier [method] messages and waits for the next one. */
    protected fun await(method: String): String {
        sent.removeAll { it.first == method }
        waitFor { got(method) != null }
        return got(method)!!
    }

    /** A proxy activity, created with [code] as the product code meta-data. */
    protected fun proxy(code: String = "abP1"): QuickUnityPlayerProxyActivity {
        meta.putString("QKproductCode", code)
        return Robolectric.buildActivity(QuickUnityPlayerProxyActivity::class.java).setup().get()
    }

    /** Names [a]'s game object, initialises it and waits for the success message. */
    protected fun inited(a: QuickUnityPlayerProxyActivity = proxy()) = a.apply {
        setUnityGameObjectName("Game")
        doInit()
        waitFor { got("onInitSuccess") != null }
    }
}
