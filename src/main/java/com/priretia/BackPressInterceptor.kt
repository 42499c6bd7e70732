package com.priretia

import android.app.Activity
import androidx.fragment.app.FragmentActivity

/**
 * Hands the activity's back press to the fragment on top. True: the press is consumed.
 */
object BackPressInterceptor {
    fun intercept(activity: Activity): Boolean {
        val fragment = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.lastOrNull { it is BaseFragment && it.isVisible } as BaseFragment? ?: return false
        if (!fragment.isDismissibleByBack()) return true
        return fragment.onBackPressed() || !fragment.canDismiss()
    }
}
