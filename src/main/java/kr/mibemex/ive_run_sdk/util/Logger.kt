package kr.mibemex.ive_run_sdk.util

import android.util.Log

/** Debug logging for the HTTP layer. */
object Logger {
    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
