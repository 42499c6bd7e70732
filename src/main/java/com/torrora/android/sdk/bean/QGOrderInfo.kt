package com.torrora.android.sdk.bean

/** A purchase the game asks for: product, price and the game's own order data. */
class QGOrderInfo {
    var orderSubject: String? = null
    var productOrderId: String? = null
    var goodsId: String? = null
    var amount: Double = 0.0
    var suggestCurrency: String? = null
    var extrasParams: String? = null
    var callbackURL: String? = null
    var skuType: String? = null
}
