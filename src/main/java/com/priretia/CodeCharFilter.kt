package com.priretia

import android.text.InputFilter

/** Keeps visible ASCII only: no spaces or other characters in codes, emails and passwords. */
object CodeCharFilter {
    fun create() = InputFilter { source, start, end, _, _, _ ->
        val kept = source.subSequence(start, end).filter { it in '!'..'~' }
        if (kept.length == end - start) null else kept
    }
}
