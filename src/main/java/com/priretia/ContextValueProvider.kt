package com.priretia

import android.content.Context

/** Reads an int value from a context. */
interface ContextValueProvider {
    fun getValue(context: Context): Int
}
