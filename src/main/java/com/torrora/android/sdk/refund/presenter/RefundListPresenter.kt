/*
 * Runs the refund repay list's server calls through AccountApi: the refunded orders, a repay order
 * for one of them and the check of its Play purchase. Each answer reaches the RefundListView, and
 * it is dropped when getView() returns null.
 */
package com.torrora.android.sdk.refund.presenter

import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.priretia.AccountApi
import com.priretia.AccountManager
import com.priretia.ApiError
import com.priretia.BaseAccountPresenter
import com.priretia.HttpCallback
import com.torrora.android.sdk.http.bean.RefundOrderBean
import org.json.JSONObject

/** The server side of the refund repay list: the refunded orders, their repay orders and purchase checks. */
class RefundListPresenter(view: RefundListView) : BaseAccountPresenter<RefundListPresenter.RefundListView>(view) {

    interface RefundListView {
        fun onOrderListLoaded(orderList: List<RefundOrderBean>)
        fun onLoadOrdersFailed(error: String)
        fun onCreateOrderSuccess(orderId: String, goodsId: String)
        fun onCreateOrderFailed(error: String)
        fun onVerifySuccess(purchase: Purchase, success: Boolean)
        fun onVerifyFailed(purchase: Purchase, error: ApiError)
    }

    fun queryRefundOrders() {
        // With no logged-in user, the query runs with an empty uid.
        AccountApi.queryRefundOrders(AccountManager.userData?.uid ?: "", object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // A missing data or list becomes "[]", so the view gets an empty list rather than
                // a failure.
                val list = result.optJSONObject("data")?.optJSONArray("list")?.toString() ?: "[]"
                getView()?.onOrderListLoaded(Gson().fromJson(list, Array<RefundOrderBean>::class.java).toList())
            }

            override fun onFailed(error: ApiError) {
                getView()?.onLoadOrdersFailed(error.errorMessage)
            }
        })
    }

    fun createRepayOrder(orderNo: String?) {
        AccountApi.createRepayOrder(orderNo ?: "", object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // A missing data object gives "" for both ids.
                val data = result.optJSONObject("data") ?: JSONObject()
                getView()?.onCreateOrderSuccess(data.optString("orderId"), data.optString("goodsId"))
            }

            override fun onFailed(error: ApiError) {
                getView()?.onCreateOrderFailed(error.errorMessage)
            }
        })
    }

    /** The repay order id travels with the purchase as its obfuscated profile id. */
    fun verifyPurchase(purchase: Purchase) {
        // An absent profile id sends "". Success always reports true; any server refusal goes to
        // onVerifyFailed with the purchase.
        AccountApi.verifyPurchase(purchase.accountIdentifiers?.obfuscatedProfileId ?: "", purchase, object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                getView()?.onVerifySuccess(purchase, true)
            }

            override fun onFailed(error: ApiError) {
                getView()?.onVerifyFailed(purchase, error)
            }
        })
    }
}
