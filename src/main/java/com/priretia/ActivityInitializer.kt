package com.priretia

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.Window
import android.widget.TextView
import com.torrora.android.sdk.R

/** Window setup shared by the SDK screens. */
object ActivityInitializer {
    fun initialize(activity: Activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /** The compact login layout fits a landscape screen. */
    fun isCompactLayoutSupported(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Shows the agreement clause; its first @…@ part opens the service agreement, the second the
     * privacy policy.
     */
    fun bindClauseText(activity: Activity, textView: TextView?) {
        textView ?: return
        val text = SpannableStringBuilder()
        activity.getString(R.string.sdk_agreement_content).split("@").forEachIndexed { i, part ->
            val start = text.length
            text.append(part)
            if (i % 2 == 1) text.setSpan(AgreementClickableSpan(activity, (i + 1) / 2), start, text.length, 0)
        }
        textView.text = text
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
