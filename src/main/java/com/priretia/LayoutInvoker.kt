package com.priretia

import android.view.View

/** Binds the float's content view once it is inflated. */
fun interface LayoutInvoker {
    fun invoke(view: View)
}
