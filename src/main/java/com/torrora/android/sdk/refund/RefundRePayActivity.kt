package com.torrora.android.sdk.refund

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.priretia.BanTipsFragment
import com.priretia.ProcessCompletedFragment
import com.priretia.RefundListFragment
import com.torrora.android.sdk.base.BaseActivity

/**
 * Opened instead of finishing the login while the account has unpaid refunds. Its screens:
 * 1 ban tips, 2 the refunded orders to pay again, 3 completed.
 */
class RefundRePayActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) showFragment(1)
    }

    fun showFragment(index: Int) {
        val fragment = when (index) {
            2 -> RefundListFragment()
            3 -> ProcessCompletedFragment()
            else -> BanTipsFragment()
        }
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, RefundRePayActivity::class.java))
        }
    }
}
