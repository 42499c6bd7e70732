/*
 * Asks for the draw-over-apps permission through a fragment with no view: requestPermission stores
 * the listener and adds the fragment, its onCreate opens the system setting, and its
 * onActivityResult checks again, removes itself and reports.
 */
@file:Suppress("DEPRECATION")

package com.priretia

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings

/** The overlay permission a float outside the current activity needs. */
object OverlayPermissionHelper {
    /**
     * One pending request at a time: a second call replaces the first listener.
     */
    private var listener: OverlayPermissionListener? = null

    /**
     * Below API 23 this is always true, with no setting to check.
     */
    @JvmStatic
    fun hasPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    /** Opens the system's overlay setting; [listener] gets whether it is granted on return. */
    @JvmStatic
    fun requestPermission(activity: Activity, listener: OverlayPermissionListener) {
        this.listener = listener
        activity.fragmentManager.beginTransaction().add(PermissionFragment(), "float_permission")
            .commitAllowingStateLoss()
    }

    /** Headless fragment that receives the setting screen's result. */
    class PermissionFragment : Fragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            startActivityForResult(
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)), 7
            )
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            val resultListener = listener
            // Cleared before the call, so a request made inside the callback keeps its new
            // listener.
            listener = null
            // The result code is ignored; the setting's actual state decides.
            val granted = hasPermission(activity)
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            resultListener?.onPermissionResult(granted)
        }
    }
}
