package com.torrora.android.sdk.listener

import com.android.billingclient.api.SkuDetails

/** Receives the details of the queried Play products (null or empty when none). */
fun interface QueryGoogleSkuListener {
    fun onResult(list: List<@JvmSuppressWildcards SkuDetails>?)
}
