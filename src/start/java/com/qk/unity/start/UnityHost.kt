package com.qk.unity.start

import android.os.Bundle
import android.os.Looper
import com.android.billingclient.api.PlayStore
import com.qk.unity.QuickUnityPlayerProxyActivity
import com.sdk.core.ServerConfig
import com.sdk.server.AccountServer
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

/**
 * The start: Robolectric hosts the Unity proxy activity as Android would, the account-server
 * stand-in runs on 127.0.0.1, and this class plays Unity's part: it sets the game object, calls
 * doInit, then each call named on the command line ("requestFreeLogin", or with string arguments
 * after colons, "requestQueryGoogleSku:gem,vip"), printing every UnitySendMessage (the
 * UnityPlayer stand-in prints them) and every screen the SDK opens.
 */
@RunWith(RobolectricTestRunner::class)
class UnityHost {
    @Test
    fun run() {
        val server = AccountServer.start()
        server.addProduct(PRODUCT)
        ServerConfig.baseUrl = server.baseUrl
        // The store sells one product and one subscription; it answers unpaid, as the billing stand-in does.
        PlayStore.addProduct("""{"productId":"gem","type":"inapp","title":"Gems","price":"$0.99","price_amount_micros":990000,"price_currency_code":"USD"}""")
        PlayStore.addProduct("""{"productId":"vip","type":"subs","title":"VIP","price":"$4.99","price_amount_micros":4990000,"price_currency_code":"USD"}""")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("QKproductCode", "qk$PRODUCT") }
        val controller = Robolectric.buildActivity(QuickUnityPlayerProxyActivity::class.java).setup()
        val unity = controller.get()
        unity.setUnityGameObjectName("GameSDK")
        unity.doInit()
        idle()
        for (call in System.getProperty("unity.calls", "").split(Regex("\\s+")).filter { it.isNotEmpty() }) {
            val parts = call.split(":")
            val method = QuickUnityPlayerProxyActivity::class.java.getMethod(parts[0], *Array(parts.size - 1) { String::class.java })
            println("Unity calls $call")
            method.invoke(unity, *parts.drop(1).toTypedArray())?.let { println("${parts[0]} returned $it") }
            idle()
            while (true) println("SDK opened " + (shadowOf(app).nextStartedActivity ?: break).component)
        }
        controller.pause().stop().destroy()
        server.stop()
    }

    /** Lets the SDK's server round trips finish and their results run on the main thread. */
    private fun idle() = repeat(30) {
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        private const val PRODUCT = "1001"

        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("unity.calls", args.joinToString(" "))
            val result = JUnitCore().run(UnityHost::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
