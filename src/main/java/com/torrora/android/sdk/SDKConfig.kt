package com.torrora.android.sdk

/** Game-side settings handed to QuickGameManager.setSdkConfig. */
class SDKConfig private constructor(val moreAppsFlyerPurchaseEvent: String?) {
    class Builder {
        private var moreAppsFlyerPurchaseEvent: String? = null

        /** Extra AppsFlyer purchase event name(s), from the AF_Purchase_MORE meta-data. */
        fun setMoreAppsFlyerPurchaseEvent(event: String?) = apply { moreAppsFlyerPurchaseEvent = event }
        fun build() = SDKConfig(moreAppsFlyerPurchaseEvent)
    }
}
