package com.priretia

import android.app.Activity
import com.torrora.android.sdk.QGSdk

/** The activity in front, as the SDK keeps it. */
object ActivityTracker {
    @JvmStatic
    fun getCurrentActivity(): Activity? = QGSdk.instance.currentActivity
}
