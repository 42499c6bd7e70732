/*
 * Inflates a reused confirmation layout into a dialog, replaces its message and confirm label, and
 * routes the two buttons and the cancel and dismiss events to Callback. onDismiss is heard after
 * every close, a confirm or a cancel included, so it should not repeat their work.
 */
package com.gamesdk.core

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.widget.TextView
import com.torrora.android.sdk.R

/** Asks a guest to bind a third-party account before switching to it; does nothing without an activity. */
class ThirdBindDialog(private val activity: Activity?, private val cancelable: Boolean, private val callback: Callback) {

    interface Callback {
        fun onCancel()
        fun onDismiss()
        fun onConfirm()
    }

    /**
     * Each call builds a new dialog that nothing else holds, so only its buttons, or back when
     * cancelable, can close it.
     */
    fun show() {
        val act = activity ?: return
        val view = LayoutInflater.from(act).inflate(R.layout.qg_fragment_trash_account, null)
        view.findViewById<TextView>(R.id.tv_content).setText(R.string.qg_third_bind_tips)
        val dialog = Dialog(act, R.style.hw_activityDialog)
        dialog.setContentView(view)
        dialog.setCancelable(cancelable)
        dialog.setOnCancelListener { callback.onCancel() }
        dialog.setOnDismissListener { callback.onDismiss() }
        view.findViewById<TextView>(R.id.hw_btn_destroy_account_yes).apply { setText(R.string.qg_str_confirm) }
            .setOnClickListener { dialog.dismiss(); callback.onConfirm() }
        // The no button cancels rather than dismisses, so onCancel runs as well as onDismiss; it
        // does so even when cancelable is false, which only blocks back.
        view.findViewById<TextView>(R.id.hw_btn_destroy_account_no).setOnClickListener { dialog.cancel() }
        dialog.show()
    }
}
