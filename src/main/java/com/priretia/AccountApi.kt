package com.priretia

import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.http.SDKHttpUtils
import com.torrora.android.sdk.http.bean.InitData
import org.json.JSONObject

/**
 * Every call the SDK makes to its account server. Replies that carry a login are stored as the
 * session before the callback hears of them.
 */
object AccountApi {
    private fun call(path: String, params: Map<String, Any?>, cb: HttpCallback<JSONObject>?, onData: ((String) -> Unit)? = null) {
        SDKHttpUtils.request(path, params, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                onData?.invoke(result.optString("data"))
                cb?.onSuccess(result)
            }

            override fun onFailed(error: ApiError) {
                cb?.onFailed(error)
            }
        })
    }

    /** The login type recorded is the user's open type, 13 when it has none. */
    private fun session(path: String, params: Map<String, Any?>, cb: HttpCallback<JSONObject>?) = call(path, params, cb) {
        val type = JSONObject(it).optJSONObject("userData")?.optString("openType")?.toIntOrNull() ?: 13
        DataManager.parseLoginData(it, type)
    }

    /**
     * Fetches the product's settings into DataManager.initData and the service page into QGSdk. The
     * login-row flags follow only a change of login types, so a later refresh keeps what init's
     * callers set on them.
     */
    fun init(callback: HttpCallback<JSONObject>? = null) = call("/v1/sdk/init", emptyMap(), callback) { s ->
        Gson().fromJson(s, InitData::class.java)?.let {
            val old = DataManager.initData.loginTypes
            DataManager.initData = it
            QGSdk.serviceUrl = it.serviceUrl ?: ""
            if (it.loginTypes != old) InitData.applyLoginTypes(it.loginTypes)
        }
    }

    fun guestLogin(cb: HttpCallback<JSONObject>) = session("/v1/user/guestLogin", emptyMap(), cb)

    fun login(email: String, password: String, cb: HttpCallback<JSONObject>) =
        session("/v1/user/mailLogin", mapOf("email" to email, "password" to password), cb)

    fun loginByAuthToken(authToken: String, cb: HttpCallback<JSONObject>) =
        session("/v1/user/tokenLogin", mapOf("authToken" to authToken), cb)

    fun sendEmailCode(email: String, type: Int, cb: HttpCallback<JSONObject>) =
        call("/v1/user/sendMailCode", mapOf("email" to email, "sendType" to type), cb)

    /** Registers the email, binds it to the logged-in guest, or sets a new password: the server decides by the email. */
    fun submitEmailCode(email: String, code: String, password: String, cb: HttpCallback<JSONObject>) =
        session("/v1/user/submitMailCode", mapOf("email" to email, "code" to code, "password" to password), cb)

    fun resetPassword(email: String, code: String, newPassword: String, cb: HttpCallback<JSONObject>) =
        call("/v1/user/resetPassword", mapOf("email" to email, "code" to code, "password" to newPassword), cb)

    fun bindOtherAccount(openType: String, userOpenId: String, otherAccountName: String?, accessToken: String,
                         appToken: String, cb: HttpCallback<JSONObject>) =
        call("/v1/auth/userBindOtherSdk", mapOf("uid" to DataManager.userData?.uid, "openType" to openType,
            "userOpenId" to userOpenId, "otherAccountName" to (otherAccountName ?: ""), "access_token" to accessToken,
            "appToken" to appToken), cb) { DataManager.parseLoginData(it, 13) }

    fun updateRoleInfo(roleId: String?, roleName: String?, roleLevel: String?, serverId: String?, serverName: String?,
                       vipLevel: String?, cb: HttpCallback<JSONObject>? = null) =
        call("/v1/auth/updateRoleInfo", mapOf("roleId" to roleId, "roleName" to roleName, "roleLevel" to roleLevel,
            "serverId" to serverId, "serverName" to serverName, "vipLevel" to vipLevel), cb)

    fun logout(cb: HttpCallback<JSONObject>? = null) = call("/v1/auth/logout", emptyMap(), cb)

    fun deleteAccount(cb: HttpCallback<JSONObject>) = call("/v1/auth/deleteAccount", emptyMap(), cb)

    fun singleGameOrderFinish(orderNo: String, cb: HttpCallback<JSONObject>? = null) =
        call("/v1/pay/singleGameOrderFinish", mapOf("orderNo" to orderNo), cb)

    /** Reply data: orderId. */
    fun createOrder(order: QGOrderInfo, role: QGRoleInfo?, cb: HttpCallback<JSONObject>) =
        call("/v1/pay/createOrder", mapOf("goodsId" to order.goodsId, "amount" to order.amount,
            "suggestCurrency" to order.suggestCurrency, "orderSubject" to order.orderSubject,
            "productOrderId" to order.productOrderId, "extrasParams" to order.extrasParams,
            "callbackURL" to order.callbackURL, "skuType" to order.skuType, "roleId" to role?.roleId,
            "roleName" to role?.roleName, "roleLevel" to role?.roleLevel, "serverName" to role?.serverName,
            "vipLevel" to role?.vipLevel), cb)

    fun verifyPurchase(orderId: String, purchase: Purchase, cb: HttpCallback<JSONObject>) =
        call("/v1/pay/verifyPurchase", mapOf("orderId" to orderId, "productId" to purchase.products.firstOrNull(),
            "purchaseToken" to purchase.purchaseToken, "originalJson" to purchase.originalJson,
            "signature" to purchase.signature), cb)

    /** Reply data: list of RefundOrderBean, the refunded orders uid has not paid again. */
    fun queryRefundOrders(uid: String, cb: HttpCallback<JSONObject>) =
        call("/v1/pay/refundOrders", mapOf("uid" to uid), cb)

    /** A new order that pays the refunded one again; reply data: orderId, goodsId. */
    fun createRepayOrder(orderNo: String, cb: HttpCallback<JSONObject>) =
        call("/v1/pay/repayOrder", mapOf("orderNo" to orderNo), cb)
}
