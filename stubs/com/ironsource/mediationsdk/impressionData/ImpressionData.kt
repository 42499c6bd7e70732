// Stand-in for IronSource impression data: an ad impression's revenue and its listener.
package com.ironsource.mediationsdk.impressionData

class ImpressionData(val adNetwork: String?, val revenue: Double?)

interface ImpressionDataListener {
    fun onImpressionSuccess(impressionData: ImpressionData?)
}
