package com.torrora.android.sdk.listener

import com.android.billingclient.api.Purchase

/** Told about each Google Play purchase. */
fun interface GooglePurchaseCallback {
    fun onPurchase(productId: String?, orderId: String?, isSub: Boolean, purchase: Purchase?)
}
