package com.priretia

import android.util.Log

/** Log of the float window. */
object FloatLogger {
    @JvmStatic
    fun log(msg: String) {
        Log.e("FloatWindow", msg)
    }
}
