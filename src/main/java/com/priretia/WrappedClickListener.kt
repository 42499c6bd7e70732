package com.priretia

import android.view.View

/** A click listener built from a function. */
class WrappedClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) = action(v)
}

