package com.torrora.android.sdk.http.bean

/** A refunded order the player still has to pay again. */
class RefundOrderBean {
    var orderNo: String? = null
    var orderSubject: String? = null
    var currSymbol: String? = null
    var usdAmount: String? = null
    var orderGoodsId: String? = null
}
