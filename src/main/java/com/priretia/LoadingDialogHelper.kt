/*
 * Keeps at most one loading dialog per activity in a map: show skips an activity that is finishing
 * or already shows one, and dismiss drops the entry whether or not its dialog still shows.
 */
package com.priretia

import android.app.Activity
import android.app.ProgressDialog
import java.util.WeakHashMap

/** One loading dialog per activity. */
@Suppress("DEPRECATION")
object LoadingDialogHelper {
    private val dialogs = WeakHashMap<Activity, ProgressDialog>()

    fun show(activity: Activity, title: String?) {
        if (activity.isFinishing || isShowing(activity)) return
        dialogs[activity] = ProgressDialog(activity).apply {
            setMessage(title)
            setCancelable(false)
            show()
        }
    }

    fun dismiss(activity: Activity) {
        dialogs.remove(activity)?.takeIf { it.isShowing }?.dismiss()
    }

    fun isShowing(activity: Activity): Boolean = dialogs[activity]?.isShowing == true
}
