package com.torrora.android.sdk.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.priretia.AccountManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

/**
 * Explains binding ("type" bind) or unbinding ("type" unbind) the third-party account "openType".
 * Confirm marks a bind in progress and returns RESULT_OK with both extras; exit cancels.
 */
class ThirdBindHelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_third_bind_help)
        val type = intent.getStringExtra("type") ?: "bind"
        val unbind = type == "unbind"
        findViewById<TextView>(R.id.tv_title).setText(if (unbind) R.string.qg_third_unbind_title else R.string.qg_third_bind_title)
        findViewById<TextView>(R.id.tv_content).setText(if (unbind) R.string.qg_third_unbind_help else R.string.qg_third_bind_tips)
        findViewById<View>(R.id.tv_submit).setOnClickListener {
            AccountManager.setBinding(!unbind)
            finishWithOK(Intent().putExtra("type", type).putExtra("openType", intent.getStringExtra("openType")))
        }
        findViewById<View>(R.id.ib_exit).setOnClickListener { finishWithCancel() }
    }
}
