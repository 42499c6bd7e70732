// Stand-in for IronSource impression data: an ad impression and its listener.
package com.ironsource.mediationsdk.impressionData

class ImpressionData

interface ImpressionDataListener {
    fun onImpressionSuccess(impressionData: ImpressionData?)
}
