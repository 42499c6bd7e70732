package com.priretia

/**
 * granted is true when the overlay permission was given, false when it was not.
 */
interface OverlayPermissionListener {
    fun onPermissionResult(granted: Boolean)
}
