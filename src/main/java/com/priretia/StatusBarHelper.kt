/*
 * Gets a view's status bar height in pixels from its context.
 */
package com.priretia

import android.view.View

object StatusBarHelper {
    @JvmStatic
    fun getStatusBarHeight(view: View): Int = StatusBarHeightProvider().getValue(view.context)
}
