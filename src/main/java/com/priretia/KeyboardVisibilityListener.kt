package com.priretia

/**
 * isOpen is true when the soft keyboard shows, false when it hides.
 */
interface KeyboardVisibilityListener {
    fun onKeyboardVisibilityChanged(isOpen: Boolean)
}
