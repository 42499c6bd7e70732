package com.gamesdk.core

import android.app.Dialog
import android.widget.LinearLayout
import android.widget.TextView
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.R

/** The user-center menu over the current activity: one row per item, types 1-4 in order. */
object MenuDialog {
    private val items = intArrayOf(R.string.qg_menu_user_center, R.string.qg_menu_service, R.string.qg_menu_customer_service, R.string.qg_menu_third_login)

    /** Does nothing without a current activity. A tap closes the menu, then reaches [callback]. */
    @JvmStatic
    fun show(callback: MenuCallback) {
        val activity = QGSdk.instance.currentActivity ?: return
        val dialog = Dialog(activity, R.style.hw_activityDialog)
        val list = LinearLayout(dialog.context).apply { orientation = LinearLayout.VERTICAL }
        items.forEachIndexed { i, text ->
            list.addView(TextView(dialog.context).apply {
                setText(text)
                setPadding(48, 32, 48, 32)
                setOnClickListener { dialog.dismiss(); callback.onItemClick(it, (i + 1).toShort()) }
            })
        }
        dialog.setContentView(list)
        dialog.show()
    }
}
