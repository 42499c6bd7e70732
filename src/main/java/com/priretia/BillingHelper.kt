/*
 * Wraps the Play Billing client so that one in-app or subscription purchase runs at a time.
 * startConnection must run first: it builds the client, registers this object as the purchase
 * listener and sets billingReady. That flag gates queries, consuming and acknowledging.
 * querySkuDetails fills the shared productDetailsCache, and launchBillingFlow can only start a
 * purchase for a product already in that cache. Purchase results come back through
 * onPurchasesUpdated to the PaymentResultCallback stored by the latest launch, and processPurchase
 * then acknowledges or consumes the purchase.
 */
package com.priretia

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import java.util.concurrent.ConcurrentHashMap

class BillingHelper : PurchasesUpdatedListener {
    companion object {
        /**
         * Shared by every BillingHelper instance and keyed by productId; entries are only added,
         * by onProductDetailsQueried, and never removed here.
         */
        private val productDetailsCache = ConcurrentHashMap<String, ProductDetails>()
    }


    /**
     * Told the outcome of the setup started by startConnection.
     */
    interface ConnectCallback {
        fun onConnectSuccess()
        fun onConnectFailed(msg: String)
    }

    /**
     * Receives the outcome of a launch: onFailure directly from launchBillingFlow when it cannot
     * start, otherwise the calls made by onPurchasesUpdated.
     */
    interface PaymentResultCallback {
        fun onSuccess(purchase: Purchase)
        fun onFailure(msg: String)
        fun onCancel()
    }

    // --- Fields ---
    private val logTag = "GSRefundBillingHelper"
    /**
     * Null until startConnection runs; each later call to startConnection replaces it with a new
     * client.
     */
    private var billingClient: BillingClient? = null
    /**
     * Set by every launchBillingFlow, even one that fails early, and not cleared after a result,
     * so later purchase updates also reach the latest launch's callback.
     */
    private var pendingCallback: PaymentResultCallback? = null
    /**
     * True only after a setup result of OK, and false again after a failed setup or a disconnect;
     * the query, consume and acknowledge methods answer "billing client not ready" while it is
     * false.
     */
    private var billingReady = false
    // Set once the service disconnected; later setup results are no longer reported to the connect listener
    private var retryPending = false

    // --- Public API ---

    fun launchBillingFlow(
        context: Activity,
        goodsId: String,
        uid: String,
        orderId: String,
        callBack: PaymentResultCallback?
    ) {
        Log.d(logTag, "launchBilling goodsId:" + goodsId)
        pendingCallback = callBack
        // Product details must already be cached by querySkuDetails; with no entry for goodsId the
        // callback gets onFailure and no flow is started.
        val pd = productDetailsCache[goodsId]
        val productDetailsParamsList = if (pd != null) {
            val builder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(pd)
            // Subscriptions take the offer token of the first entry in subscriptionOfferDetails,
            // and no token is set when that list is null; one-time products need no token.
            if (pd.productType == BillingClient.ProductType.SUBS) {
                pd.subscriptionOfferDetails?.get(0)?.offerToken?.let(builder::setOfferToken)
            }
            listOf(builder.build())
        } else {
            callBack?.onFailure("productDetail is null")
            return
        }
        // uid goes in as the account id and orderId as the profile id, which Play Billing attaches
        // to the resulting purchase.
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .setObfuscatedAccountId(uid)
            .setObfuscatedProfileId(orderId)
            .build()

        val billingResult = billingClient?.launchBillingFlow(context, billingFlowParams)
        // A null result means startConnection was never called, and the message then reads "code
        // null, debugMsg null"; a successful launch reports nothing here, since the outcome
        // arrives later in onPurchasesUpdated.
        if (billingResult == null || billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            val errorMsg =
                "launchBillingFlow failed: code ${billingResult?.responseCode}, debugMsg ${billingResult?.debugMessage}"
            callBack?.onFailure(errorMsg)
        }
    }

    fun startConnection(context: Context, connectListener: ConnectCallback) {
        // Uses the application context so the client does not keep the passed Activity; this
        // object is the listener that receives purchase updates.
        billingClient = BillingClient.newBuilder(context.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        Log.d(logTag, "billingClient start conn")
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    billingReady = true
                    if (!retryPending) {
                        connectListener.onConnectSuccess()
                    }
                } else {
                    Log.d(logTag, "billingClient connect result ${result.responseCode}")
                    billingReady = false
                    if (!retryPending) {
                        connectListener.onConnectFailed(result.debugMessage)
                    }
                }
            }

            // Only marks the client as not ready; billingReady stays false until a later setup
            // reports OK.
            override fun onBillingServiceDisconnected() {
                Log.i(logTag, "billingClient disconnect")
                billingReady = false
                retryPending = true
            }
        })
    }

    fun queryPendingPurchases(
        context: Context,
        isConsumableSku: Boolean,
        callBack: (Boolean, List<Purchase>, String) -> Unit
    ) {
        Log.d(logTag, "query pendingPurchase consumableSku $isConsumableSku")
        // isConsumableSku picks the product type: true queries INAPP purchases, false queries
        // SUBS.
        if (billingReady) {
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(if (isConsumableSku) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS)
                .build()
            billingClient?.queryPurchasesAsync(params) { billingResult, purchases ->
                onPurchasesQueried(callBack, billingResult, purchases)
            }
        } else {
            callBack.invoke(false, emptyList(), "billing client not ready")
        }
    }

    fun querySkuDetails(
        goodsId: String,
        isConsumableSku: Boolean,
        callBack: (Boolean, ProductDetails?, String) -> Unit
    ) {
        Log.d(logTag, "query sku:" + goodsId)
        if (billingReady) {

            // A cache hit is answered at once without contacting Play; entries are stored under
            // their own productId, so the productId comparison holds for any entry put there by
            // onProductDetailsQueried.
            if (productDetailsCache[goodsId] != null && goodsId == productDetailsCache[goodsId]?.productId) {
                Log.d(logTag, "sku already exist")
                callBack.invoke(true, productDetailsCache[goodsId]!!, "success")
                return
            }
            val productList = ArrayList<QueryProductDetailsParams.Product>().apply {
                add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(goodsId)
                        .setProductType(if (isConsumableSku) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS)
                        .build()
                )
            }
            val queryRequest = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()
            // The request names a single product, and its result is handled by
            // onProductDetailsQueried.
            billingClient?.queryProductDetailsAsync(queryRequest) { billingResult, productDetailsList ->
                onProductDetailsQueried(callBack, goodsId, billingResult, productDetailsList)
            }
        } else {
            callBack.invoke(false, null, "billing client not ready")
        }
    }

    // Subscriptions are acknowledged, one-time products are consumed
    fun processPurchase(context: Context, purchase: Purchase, callBack: (Boolean, String) -> Unit) {
        // A purchase whose JSON contains the autoRenewing key is acknowledged and kept; one
        // without it is consumed, which lets the same product be bought again.
        if (isAutoRenewing(purchase)) {
            acknowledgePurchase(context, purchase, callBack)
        } else {
            consumePurchase(context, purchase, callBack)
        }
    }

    /**
     * Checks only whether the text "autoRenewing": appears in the raw purchase JSON; the value
     * after it is not read.
     */
    fun isAutoRenewing(purchase: Purchase): Boolean =
        purchase.originalJson.contains("\"autoRenewing\":")

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Updates arriving before any launchBillingFlow are ignored, including the log line.
        val callback = pendingCallback ?: return
        Log.d(logTag, "onPurchasesUpdated result :" + billingResult.responseCode)
        when {
            billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> {
                // Each purchase in the list triggers its own call, so one update can call
                // onSuccess or onFailure several times; any state other than PURCHASED is reported
                // as pending.
                for (purchase in purchases) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        Log.d(logTag, "onPaySuccess")
                        callback.onSuccess(purchase)
                    } else {
                        Log.d(logTag, "onPayFail purchase is pending")
                        callback.onFailure("purchase is pending")
                    }
                }
            }

            // Cancellation is told apart from other failures; every other code, and OK with a null
            // list, goes to onFailure with the code.
            billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                Log.d(logTag, "onPayCancel")
                callback.onCancel()
            }

            else -> {
                Log.d(logTag, "onPayFail")
                callback.onFailure("pay failed: code ${billingResult.responseCode}")
            }
        }
    }

    private fun consumePurchase(
        context: Context,
        purchase: Purchase,
        callBack: (Boolean, String) -> Unit
    ) {
        Log.d(logTag, "consumePurchase")
        if (billingReady) {
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient?.consumeAsync(consumeParams) { billingResult, purchaseToken ->
                onConsumeResult(this, callBack, billingResult, purchaseToken)
            }
        } else {
            callBack.invoke(false, "billing client not ready")
        }
    }

    private fun acknowledgePurchase(
        context: Context,
        purchase: Purchase,
        callBack: (Boolean, String) -> Unit
    ) {
        Log.d(logTag, "ackPurchase")
        // An already acknowledged purchase is reported as success with an empty message, without
        // any call to the client.
        if (purchase.isAcknowledged) {
            Log.d(logTag, "purchase isAcknowledged")
            callBack.invoke(true, "")
            return
        }
        if (billingReady) {
            val ackParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient!!.acknowledgePurchase(ackParams) { billingResult ->
                onAcknowledgeResult(this, callBack, billingResult)
            }
        } else {
            Log.d(logTag, "billingClient not ready")
            callBack.invoke(false, "billing client not ready")
        }
    }

    private fun onConsumeResult(
        helper: BillingHelper,
        callBack: (Boolean, String) -> Unit,
        billingResult: BillingResult,
        purchaseToken: String
    ) {
        // Only OK counts as success; a failure puts the response code into the message passed to
        // the callback.
        val success = billingResult.responseCode == BillingClient.BillingResponseCode.OK
        val logTag = helper.logTag
        if (success) {
            Log.d(logTag, "consume purchase success")
            callBack.invoke(true, "")
        } else {
            Log.e(logTag, "consume purchase failed")
            callBack.invoke(false, "consumePurchase failed, code ${billingResult.responseCode}")
        }
    }

    private fun onAcknowledgeResult(
        helper: BillingHelper,
        callBack: (Boolean, String) -> Unit,
        billingResult: BillingResult
    ) {
        val success = billingResult.responseCode == BillingClient.BillingResponseCode.OK
        val logTag = helper.logTag
        if (success) {
            Log.d(logTag, "purchase acknowledge success")
            callBack.invoke(true, "")
        } else {
            Log.d(logTag, "purchase acknowledge failed")
            callBack.invoke(
                false,
                "acknowledge failed, code ${billingResult.responseCode}"
            )
        }
    }

    private fun onPurchasesQueried(
        callBack: (Boolean, List<Purchase>, String) -> Unit,
        billingResult: BillingResult,
        purchases: List<Purchase>
    ) {
        // The response code is not inspected here: the callback always receives true with the
        // returned list.
        callBack.invoke(true, purchases, "success")
    }

    private fun onProductDetailsQueried(
        callBack: (Boolean, ProductDetails?, String) -> Unit,
        goodsId: String,
        billingResult: BillingResult,
        productDetailsList: List<ProductDetails>
    ) {
        // Every returned entry is cached under its own productId before goodsId is looked up, so
        // the object handed back is the cached entry for the requested id.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
            productDetailsList.isNotEmpty()
        ) {
            for (productDetails in productDetailsList) {
                productDetailsCache[productDetails.productId] = productDetails
            }
            val ok = productDetailsCache[goodsId]!!
            callBack.invoke(true, ok, "success")
        } else {
            // OK with an empty list means Play returned no product for goodsId, which gets its own
            // message naming the id; any other code is reported with its number.
            val message = if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                productDetailsList.isEmpty()
            ) {
                "please check the sku($goodsId) has been added in google play backend"
            } else {
                "querySku failed, code ${billingResult.responseCode}"
            }
            callBack.invoke(false, null, message)
        }
    }
}
