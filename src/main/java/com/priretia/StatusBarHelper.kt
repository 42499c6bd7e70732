package com.priretia

import android.view.View

object StatusBarHelper {
    @JvmStatic
    fun getStatusBarHeight(view: View): Int = ContextValueProvider2().getValue(view.context)
}
