// Stand-in for the IronSource mediation SDK (ads are not served here): records lifecycle calls and impression listeners.
package com.ironsource.mediationsdk

import android.app.Activity
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener

object IronSource {
    /** "resume"/"pause" in the order the host forwarded them. */
    @JvmField val lifecycle = ArrayList<String>()
    @JvmField val impressionListeners = ArrayList<ImpressionDataListener>()

    @JvmStatic fun onResume(activity: Activity) { lifecycle.add("resume") }
    @JvmStatic fun onPause(activity: Activity) { lifecycle.add("pause") }
    @JvmStatic fun addImpressionDataListener(listener: ImpressionDataListener) { impressionListeners.add(listener) }
}
