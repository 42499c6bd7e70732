/*
 * Callback contract for a view's creation, result, input events and dismissal; every parameter
 * except isCreated is nullable.
 */
package com.priretia

import android.view.MotionEvent
import android.view.View

interface ViewEventListener {
    fun onViewClick(view: View?)

    fun onViewTouch(view: View?, event: MotionEvent?)

    fun onDismiss()

    fun onViewCreated(view: View?)

    fun onViewMotion(view: View?, event: MotionEvent?)

    fun onViewResult(isCreated: Boolean, msg: String?, view: View?)

    fun onViewLongClick(view: View?)
}
