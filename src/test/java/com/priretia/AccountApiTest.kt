package com.priretia

import com.qk.unity.startServer
import com.qk.unity.waitFor
import com.sdk.core.ServerConfig
import com.sdk.server.AccountServer
import com.torrora.android.sdk.http.bean.InitData
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountApiTest {
    private lateinit var server: AccountServer

    @Before
    fun setUp() {
        server = startServer()
        DataManager.productCode = "P1"
    }

    @After
    fun tearDown() {
        server.stop()
        ServerConfig.baseUrl = ""
        DataManager.productCode = ""
        DataManager.parseLoginData("{}", 0)
        DataManager.initData = InitData()
        InitData.applyLoginTypes(emptyList())
    }

    /** Runs one call and idles the main looper until its callback ran: a JSONObject or an ApiError. */
    private fun await(call: (HttpCallback<JSONObject>) -> Unit): Any {
        var out: Any? = null
        call(object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) { out = result }
            override fun onFailed(error: ApiError) { out = error }
        })
        waitFor { out != null }
        return out!!
    }

    @Test
    fun initStoresProductSettingsAndRefusalCarriesServerMessage() {
        server.addProduct("P1", listOf("1", "8"), trashTime = 7)
        assertTrue(await { AccountApi.init(it) } is JSONObject)
        assertEquals(7, DataManager.initData.productConfig.trashTime)
        assertTrue(InitData.showGuestLogin && InitData.showGoogleLogin)
        assertFalse(InitData.showEmailLogin || InitData.showFBLogin)

        DataManager.productCode = "unknown"
        val error = await { AccountApi.init(it) } as ApiError
        assertEquals(1001, error.code)
        assertEquals("unknown product", error.errorMessage)
    }

    @Test
    fun unreachableServerFails() {
        server.stop()
        val error = await { AccountApi.init(it) } as ApiError
        assertEquals(-200, error.code)
    }

    @Test
    fun wrongPasswordIsRefusedAndRightOneLogsIn() {
        val uid = server.addAccount("a@b.c", "secret")
        val error = await { AccountApi.login("a@b.c", "wrong", it) } as ApiError
        assertEquals("wrong password", error.errorMessage)
        assertNull(DataManager.userData)

        assertTrue(await { AccountApi.login("a@b.c", "secret", it) } is JSONObject)
        assertEquals(uid, DataManager.userData?.uid)
        assertTrue(DataManager.isLoggedIn())
    }

    @Test
    fun wrongCodeIsRefusedAndIssuedCodeRegisters() {
        assertTrue(await { AccountApi.sendEmailCode("new@b.c", 1, it) } is JSONObject)
        val code = server.lastCode("new@b.c")!!
        val wrong = if (code == "000000") "111111" else "000000"
        val error = await { AccountApi.submitEmailCode("new@b.c", wrong, "pw1234", it) } as ApiError
        assertEquals("wrong code", error.errorMessage)
        assertNull(DataManager.userData)

        assertTrue(await { AccountApi.submitEmailCode("new@b.c", code, "pw1234", it) } is JSONObject)
        assertEquals(true, DataManager.userData?.isNewUser)
        assertEquals(true, DataManager.userData?.bindInfo?.bindEmail?.isBind)
    }

    @Test
    fun tokenIsRefusedAfterLogout() {
        server.addAccount("a@b.c", "secret")
        await { AccountApi.login("a@b.c", "secret", it) }
        assertTrue(await { AccountApi.logout(it) } is JSONObject)
        val error = await { AccountApi.updateRoleInfo("r1", "hero", "3", "s1", "S1", "0", it) } as ApiError
        assertEquals("invalid token", error.errorMessage)
    }
}
