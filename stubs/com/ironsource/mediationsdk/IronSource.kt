// Stand-in for the IronSource mediation SDK (ads are not served here): accepts lifecycle calls and impression listeners and does nothing else here.
package com.ironsource.mediationsdk

import android.app.Activity
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener

object IronSource {
    @JvmStatic fun onResume(activity: Activity) {}
    @JvmStatic fun onPause(activity: Activity) {}
    @JvmStatic fun addImpressionDataListener(listener: ImpressionDataListener) {}
}
