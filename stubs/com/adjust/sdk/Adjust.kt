// Stand-in for the Adjust SDK: records the config, events and ad revenue; init makes the device's adid, as Adjust's server would.
package com.adjust.sdk

import android.content.Context
import java.util.UUID

object Adjust {
    @JvmStatic var config: AdjustConfig? = null
        private set
    @JvmField val events = ArrayList<AdjustEvent>()
    @JvmField val adRevenues = ArrayList<AdjustAdRevenue>()
    private var adid: String? = null

    @JvmStatic fun initSdk(config: AdjustConfig) {
        this.config = config
        if (adid == null) adid = UUID.randomUUID().toString().replace("-", "")
    }

    @JvmStatic fun trackEvent(event: AdjustEvent) { events.add(event) }

    @JvmStatic fun trackAdRevenue(revenue: AdjustAdRevenue) { adRevenues.add(revenue) }

    /** The listener gets null until init has run. */
    @JvmStatic fun getAdid(listener: OnAdidReadListener) = listener.onAdidRead(adid)
}

fun interface OnAdidReadListener {
    fun onAdidRead(adid: String?)
}

class AdjustConfig(context: Context, val appToken: String, val environment: String) {
    companion object {
        const val ENVIRONMENT_SANDBOX = "sandbox"
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}

class AdjustEvent(val eventToken: String?) {
    val callbackParameters = LinkedHashMap<String, String>()
    var revenue: Double? = null
        private set
    var currency: String? = null
        private set
    var orderId: String? = null

    fun addCallbackParameter(key: String, value: String) { callbackParameters[key] = value }
    fun setRevenue(revenue: Double, currency: String?) { this.revenue = revenue; this.currency = currency }
}

class AdjustAdRevenue(source: String?) {
    val callbackParameters = LinkedHashMap<String, String>()
    var revenue: Double? = null
        private set
    var adImpressionsCount: Int? = null
    var adRevenueNetwork: String? = null
    var adRevenueUnit: String? = null
    var adRevenuePlacement: String? = null

    fun addCallbackParameter(key: String, value: String) { callbackParameters[key] = value }
    /**
     * The currency is dropped in this stub, unlike Adjust's AdjustAdRevenue, which keeps it
     * together with the revenue.
     */
    fun setRevenue(revenue: Double, currency: String?) { this.revenue = revenue }
}
