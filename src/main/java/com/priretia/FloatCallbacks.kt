package com.priretia

import android.view.View

/** Callbacks of one float, set through [FloatWindow.FloatBuilder.configure]. */
class FloatCallbacks {
    var builder: CallbackBuilder? = null

    fun configure(block: (CallbackBuilder) -> Unit) {
        builder = CallbackBuilder().also(block)
    }

    class CallbackBuilder {
        /** (created, message, view): every error the builder reports. */
        var errorCallback: ((Boolean, String?, View?) -> Unit)? = null
    }
}
