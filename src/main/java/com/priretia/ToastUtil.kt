/*
 * Every overload ends in show(Context?, String?), which makes one short toast.
 */
package com.priretia

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** Short toasts; a missing context or text shows nothing. */
object ToastUtil {
    fun show(context: Context?, message: String?) {
        if (context != null && !message.isNullOrEmpty()) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * A null context gives null text, which show then drops.
     */
    fun show(context: Context?, @StringRes id: Int) = show(context, context?.getString(id))

    fun showToast(context: Context?, message: String?) = show(context, message)
}
