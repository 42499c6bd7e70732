/*
 * Holds the settings of one float window as public fields with setters; FloatManager.Window reads
 * them when it builds its layout params, inflates its content and handles drags.
 */
package com.priretia

import android.view.Gravity

/** What a [FloatWindow.FloatBuilder] sets for one float window. */
class FloatConfig {
    @JvmField var tag: String? = null
    @JvmField var dragEnable = true
    @JvmField var gravity = Gravity.START or Gravity.TOP
    /**
     * Copied into the window's x and y, counted from the edges that gravity names.
     */
    @JvmField var offset = Pair(0, 0)
    @JvmField var layoutId: Int? = null
    @JvmField var layoutView: LayoutInvoker? = null
    @JvmField var sidePattern = SidePattern.DEFAULT
    @JvmField var immersionStatusBar = false
    /**
     * CURRENT_ACTIVITY gives an application window; any other scope gives an overlay window type.
     */
    @JvmField var displayScope = DisplayScope.CURRENT_ACTIVITY
    @JvmField var callbacks: FloatCallbacks? = null
    @JvmField var viewListener: ViewEventListener? = null

    fun setTag(v: String?) { tag = v }
    fun setDragEnable(v: Boolean) { dragEnable = v }
    fun setGravity(v: Int) { gravity = v }
    fun setOffset(v: Pair<Int, Int>) { offset = v }
    fun setLayoutId(v: Int) { layoutId = v }
    fun setLayoutView(v: LayoutInvoker?) { layoutView = v }
    fun setSidePattern(v: SidePattern) { sidePattern = v }
    fun setImmersionStatusBar(v: Boolean) { immersionStatusBar = v }
    fun setCallbacks(v: FloatCallbacks) { callbacks = v }
}
