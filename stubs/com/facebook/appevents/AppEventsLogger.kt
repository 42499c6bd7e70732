// Stand-in for Facebook app events: records every event and purchase logged.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle
import java.math.BigDecimal
import java.util.Currency

class AppEventsLogger private constructor() {
    class Event(val name: String, val value: Double, val params: Bundle?, val currency: String? = null)

    fun logEvent(name: String, valueToSum: Double, params: Bundle?) {
        events.add(Event(name, valueToSum, params))
    }

    fun logPurchase(amount: BigDecimal, currency: Currency, params: Bundle?) {
        events.add(Event(AppEventsConstants.EVENT_NAME_PURCHASED, amount.toDouble(), params, currency.currencyCode))
    }

    companion object {
        /**
         * Logged events are only kept in this shared list and sent nowhere, unlike the Facebook
         * SDK, which uploads them.
         */
        @JvmField val events = ArrayList<Event>()
        @JvmStatic fun newLogger(context: Context) = AppEventsLogger()
    }
}

object AppEventsConstants {
    const val EVENT_NAME_PURCHASED = "fb_mobile_purchase"
    const val EVENT_NAME_INITIATED_CHECKOUT = "fb_mobile_initiated_checkout"
    const val EVENT_PARAM_CONTENT = "fb_content"
    const val EVENT_PARAM_CONTENT_ID = "fb_content_id"
    const val EVENT_PARAM_CONTENT_TYPE = "fb_content_type"
    const val EVENT_PARAM_NUM_ITEMS = "fb_num_items"
    const val EVENT_PARAM_PAYMENT_INFO_AVAILABLE = "fb_payment_info_available"
    const val EVENT_PARAM_CURRENCY = "fb_currency"
}
