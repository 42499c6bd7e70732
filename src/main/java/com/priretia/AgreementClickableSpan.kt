/*
 * Makes a span of agreement text clickable: a tap opens the service agreement, the privacy policy
 * or the third-party agreement from AccountManager in HWWebViewActivity. When drawn, the text gets
 * a resource color and no underline. agreementType picks the document: 1 is the service agreement,
 * 2 is the policy, and any other value is the third-party agreement. The activity is held through
 * a WeakReference, so the span does not keep it alive.
 */
package com.priretia

import android.app.Activity
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.torrora.android.sdk.SdkManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.HWWebViewActivity
import java.lang.ref.WeakReference

/**
 * colorResId defaults to the shared agreement color, so callers only pass a color to override it.
 */
class AgreementClickableSpan @JvmOverloads constructor(activity: Activity, private val agreementType: Int, @ColorRes private var colorResId: Int = R.color.qg_agreement_service_and_policy_color) : ClickableSpan() {
    /**
     * Once the activity has been collected, get() returns null and onClick returns without doing
     * anything.
     */
    private val activityRef = WeakReference(activity)

    override fun onClick(widget: View) {
        if (1 == agreementType) { //service agreement
            if (!TextUtils.isEmpty(AccountManager.serviceAgreementUrl)) {
                val activity = activityRef.get() ?: return
                // A non-empty value starting with "http" is loaded as a page. Any other non-empty
                // text goes to openContent as content. An empty value skips this block and falls
                // through to AccountApi.init() below.
                if (AccountManager.serviceAgreementUrl.startsWith("http")) {
                    HWWebViewActivity.openUrl(activity, activity.getString(R.string.qg_agreement_service), AccountManager.serviceAgreementUrl)
                } else {
                    HWWebViewActivity.openContent(activity, activity.getString(R.string.qg_agreement_service), AccountManager.serviceAgreementUrl)
                }
                return
            }
        } else if (2 == agreementType) {  //privacy agreement
            if (!TextUtils.isEmpty(AccountManager.policyUrl)) {
                val activity = activityRef.get() ?: return
                if (AccountManager.policyUrl.startsWith("http")) {
                    HWWebViewActivity.openUrl(activity, activity.getString(R.string.qg_agreement_policy), AccountManager.policyUrl)
                } else {
                    HWWebViewActivity.openContent(activity, activity.getString(R.string.qg_agreement_policy), AccountManager.policyUrl)
                }
                return
            }
        } else {  //third party agreement
            if (!TextUtils.isEmpty(AccountManager.thirdServiceUrl)) {
                val activity = activityRef.get() ?: return
                if (AccountManager.thirdServiceUrl.startsWith("http")) {
                    HWWebViewActivity.openUrl(activity, activity.getString(R.string.qg_agreement_third_service), AccountManager.thirdServiceUrl)
                } else {
                    HWWebViewActivity.openContent(activity, activity.getString(R.string.qg_agreement_third_service), AccountManager.thirdServiceUrl)
                }
                return
            }
        }
        // This is reached only when the selected URL is empty. A cleared activity reference
        // returns earlier, so it never gets here.
        AccountApi.init()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Without an SDK context, the paint keeps the link color that super set.
        SdkManager.getInstance().context?.let {
            ds.color = ContextCompat.getColor(it, colorResId)
        }
        // This must stay after super, because ClickableSpan.updateDrawState turns underlining on.
        ds.isUnderlineText = false
    }
}
