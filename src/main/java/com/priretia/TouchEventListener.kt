package com.priretia

import android.view.MotionEvent

/**
 * Single-method contract for handing a MotionEvent on to another handler.
 */
interface TouchEventListener {
    /**
     * 分发触摸事件
     *
     * @param event 要分发的触摸事件
     */
    fun dispatchTouch(event: MotionEvent)
}
