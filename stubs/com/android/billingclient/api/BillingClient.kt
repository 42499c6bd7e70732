// Stand-in for Google Play Billing: a local store holding the products given to it; it answers unpaid.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

/**
 * The store behind every [BillingClient]: the products the tests or the start add (Play's SKU JSON:
 * productId, type, title, price, ...) and the purchases the user owns.
 */
object PlayStore {
    val products = mutableListOf<JSONObject>()
    val owned = mutableListOf<Purchase>()

    /** Turns a billing flow into a purchase. Null, the default, leaves every flow unpaid (canceled). */
    @JvmStatic
    var payHook: ((BillingFlowParams) -> Purchase?)? = null

    @JvmStatic
    fun addProduct(json: String) {
        products += JSONObject(json)
    }

    @JvmStatic
    fun reset() {
        products.clear(); owned.clear(); payHook = null
    }

    internal fun find(ids: List<String>, type: String?) =
        products.filter { it.optString("productId") in ids && (type == null || it.optString("type") == type) }
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(result: BillingResult, list: List<ProductDetails>)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(result: BillingResult, list: List<SkuDetails>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(result: BillingResult, list: List<Purchase>)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(result: BillingResult, purchaseToken: String)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(result: BillingResult)
}

/** Answers on the main thread, as Play does. */
class BillingClient private constructor(private var listener: PurchasesUpdatedListener?) {
    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_UNAVAILABLE = 4
        const val ITEM_NOT_OWNED = 8
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(l: PurchasesUpdatedListener) = apply { listener = l }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener)
    }

    private val main = Handler(Looper.getMainLooper())
    private fun ok() = BillingResult(BillingResponseCode.OK)

    /**
     * The setup always reports OK and the disconnect callback is never called, unlike Play
     * Billing, where setup can fail and the connection can drop.
     */
    fun startConnection(l: BillingClientStateListener) {
        main.post { l.onBillingSetupFinished(ok()) }
    }

    fun endConnection() {
        listener = null
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, l: ProductDetailsResponseListener) {
        val found = params.products.flatMap { p -> PlayStore.find(listOf(p.id), p.type) }
        main.post { l.onProductDetailsResponse(ok(), found.map { ProductDetails(it) }) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, l: SkuDetailsResponseListener) {
        val found = PlayStore.find(params.skus, params.skuType).map { SkuDetails(it.toString()) }
        main.post { l.onSkuDetailsResponse(ok(), found) }
    }

    /**
     * The activity is ignored and no purchase screen is shown, unlike Play Billing; payHook alone
     * decides the result, which reaches the listener later on the main thread after OK has been
     * returned.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val id = params.items.firstOrNull()?.details?.productId
        if (id == null || PlayStore.find(listOf(id), null).isEmpty()) return BillingResult(BillingResponseCode.ITEM_UNAVAILABLE)
        main.post {
            val purchase = PlayStore.payHook?.invoke(params)
            if (purchase == null) {
                listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "canceled"), null)
            } else {
                PlayStore.owned += purchase
                listener?.onPurchasesUpdated(ok(), listOf(purchase))
            }
        }
        return ok()
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, l: PurchasesResponseListener) {
        val list = PlayStore.owned.filter { PlayStore.find(it.products, params.type).isNotEmpty() }
        main.post { l.onQueryPurchasesResponse(ok(), list) }
    }

    fun consumeAsync(params: ConsumeParams, l: ConsumeResponseListener) {
        val gone = PlayStore.owned.removeAll { it.purchaseToken == params.token }
        main.post { l.onConsumeResponse(BillingResult(if (gone) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED), params.token) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) {
        val i = PlayStore.owned.indexOfFirst { it.purchaseToken == params.token }
        // The acknowledged copy gets an empty signature in this stub, whereas acknowledging on
        // Play leaves a purchase's signature as it was.
        if (i >= 0) PlayStore.owned[i] = Purchase(JSONObject(PlayStore.owned[i].originalJson).put("acknowledged", true).toString(), "")
        main.post { l.onAcknowledgePurchaseResponse(BillingResult(if (i >= 0) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED)) }
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

class SkuDetails(val originalJson: String)

class ProductDetails(json: JSONObject) {
    class SubscriptionOfferDetails(val offerToken: String)

    val productId: String = json.optString("productId")
    val productType: String = json.optString("type")
    val subscriptionOfferDetails =
        if (productType == BillingClient.ProductType.SUBS) listOf(SubscriptionOfferDetails(json.optString("offerToken", productId))) else null
}

/**
 * A purchase as Play's JSON tells it: productId, orderId, purchaseToken, purchaseState, acknowledged,
 * autoRenewing, and the flow's obfuscatedAccountId/obfuscatedProfileId.
 */
class Purchase(val originalJson: String, val signature: String) {
    object PurchaseState {
        const val PURCHASED = 1
    }

    class AccountIdentifiers(val obfuscatedProfileId: String?)

    private val json = JSONObject(originalJson)
    val orderId: String? = json.optString("orderId").ifEmpty { null }
    val products = listOf(json.optString("productId"))
    val purchaseToken: String = json.optString("purchaseToken")
    val purchaseState = json.optInt("purchaseState", PurchaseState.PURCHASED)
    val isAcknowledged = json.optBoolean("acknowledged")
    val isAutoRenewing = json.optBoolean("autoRenewing")
    val accountIdentifiers: AccountIdentifiers? =
        AccountIdentifiers(json.optString("obfuscatedProfileId"))
}

class BillingFlowParams private constructor() {
    class ProductDetailsParams private constructor() {
        var details: ProductDetails? = null; private set
        fun setProductDetails(p: ProductDetails) = apply { details = p }
        /**
         * The offer token is ignored in this stub, unlike Play Billing, which carries it into the
         * flow to pick the subscription offer.
         */
        fun setOfferToken(t: String) = this
        fun build() = this

        companion object {
            @JvmStatic
            fun newBuilder() = ProductDetailsParams()
        }
    }

    var items: List<ProductDetailsParams> = emptyList(); private set
    var accountId: String? = null; private set
    var profileId: String? = null; private set
    fun setProductDetailsParamsList(l: List<ProductDetailsParams>) = apply { items = l }
    fun setObfuscatedAccountId(id: String) = apply { accountId = id }
    fun setObfuscatedProfileId(id: String) = apply { profileId = id }
    fun build() = this

    companion object {
        @JvmStatic
        fun newBuilder() = BillingFlowParams()
    }
}

class QueryProductDetailsParams private constructor() {
    class Product private constructor() {
        var id = ""; private set
        var type = ""; private set
        fun setProductId(v: String) = apply { id = v }
        fun setProductType(v: String) = apply { type = v }
        fun build() = this

        companion object {
            @JvmStatic
            fun newBuilder() = Product()
        }
    }

    var products: List<Product> = emptyList(); private set
    fun setProductList(l: List<Product>) = apply { products = l }
    fun build() = this

    companion object {
        @JvmStatic
        fun newBuilder() = QueryProductDetailsParams()
    }
}

class SkuDetailsParams private constructor() {
    var skus: List<String> = emptyList(); private set
    var skuType = BillingClient.ProductType.INAPP; private set
    fun setSkusList(l: List<String>) = apply { skus = l }
    fun setType(v: String) = apply { skuType = v }
    fun build() = this

    companion object {
        @JvmStatic
        fun newBuilder() = SkuDetailsParams()
    }
}

class QueryPurchasesParams private constructor() {
    var type = ""; private set
    fun setProductType(v: String) = apply { type = v }
    fun build() = this

    companion object {
        @JvmStatic
        fun newBuilder() = QueryPurchasesParams()
    }
}

class ConsumeParams private constructor() {
    var token = ""; private set
    fun setPurchaseToken(v: String) = apply { token = v }
    fun build() = this

    companion object {
        @JvmStatic
        fun newBuilder() = ConsumeParams()
    }
}

class AcknowledgePurchaseParams private constructor() {
    var token = ""; private set
    fun setPurchaseToken(v: String) = apply { token = v }
    fun build() = this

    companion object {
        @JvmStatic
        fun newBuilder() = AcknowledgePurchaseParams()
    }
}
