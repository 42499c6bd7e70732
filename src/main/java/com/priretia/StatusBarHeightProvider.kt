/*
 * Supplies the status bar height for a context by delegating to SdkConfig.
 */
package com.priretia

import android.content.Context

class StatusBarHeightProvider : ContextValueProvider {
    override fun getValue(context: Context): Int {
        return SdkConfig.getStatusBarHeight(context)
    }
}
