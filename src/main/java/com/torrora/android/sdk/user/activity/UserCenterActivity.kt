package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.priretia.AccountDestroyDialog
import com.priretia.AccountManager
import com.priretia.ActionEvent
import com.sdk.common.EventDispatcher
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.android.sdk.login.LoginActivity
import com.torrora.android.sdk.login.PpidLoginHandler
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The user center: the user's name, PPID bind, switch account, bind or change email, third-party
 * bind help and account deletion. Opened with "trash" set, it shows the deletion dialog at once
 * and closes when that is cancelled.
 */
class UserCenterActivity : BaseActivity() {
    private var destroyDialog: AccountDestroyDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_user_center)
        PpidLoginHandler.refreshView(this)
        onClick(R.id.ib_exit) { finish() }
        onClick(R.id.tv_switch_account) { LoginActivity.start(this); finish() }
        onClick(R.id.tv_bind_email) {
            if (AccountManager.userData?.bindInfo?.bindEmail?.isBind == true) EmailBindChangeActivity.start(this)
            else LoginActivity.startBindEmail(this)
        }
        onClick(R.id.tv_bind_help) { PpidLoginHandler.startBindHelp(this, false, AccountManager.userData?.openType ?: "") }
        onClick(R.id.tv_delete_account) { showDestroyDialog() }
        // A dialog restored with the screen gets its listener back rather than a second dialog.
        val restored = supportFragmentManager.fragments.filterIsInstance<AccountDestroyDialog>().firstOrNull()
        if (restored != null) showDestroyDialog(restored)
        else if (intent.getBooleanExtra("trash", false)) showDestroyDialog()
    }

    private fun onClick(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }

    /** Confirm deletes the account on the server and logs out; cancel closes the dialog. */
    private fun showDestroyDialog(dialog: AccountDestroyDialog = AccountDestroyDialog()) {
        dialog.listener = object : AccountDestroyDialog.AccountDestroyListener {
            override fun onConfirm() {
                closeDestroyDialog()
                QuickGameManager.getInstance().UserTrashNoUI(this@UserCenterActivity)
            }

            override fun onCancel() {
                closeDestroyDialog()
                if (intent.getBooleanExtra("trash", false)) finish()
            }
        }
        destroyDialog = dialog
        if (!dialog.isAdded) supportFragmentManager.beginTransaction().add(android.R.id.content, dialog).commitAllowingStateLoss()
    }

    private fun closeDestroyDialog() {
        destroyDialog?.let { supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
        destroyDialog = null
    }

    /** 506 is the PPID bind page; 507 a bind help or email change that may have changed the binds. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PpidLoginHandler.onActivityResult(this, requestCode, resultCode, data)
        if (requestCode == 507 && resultCode == Activity.RESULT_OK) {
            if (data?.getStringExtra("type") == "bind") QGSdk.instance.startThirdLogin(this)
            PpidLoginHandler.refreshView(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoEvent(event: ActionEvent) {
        if (event.action == "action.userinfo_update") PpidLoginHandler.refreshView(this)
        // A refused bind, e.g. PPID's: the server's reason
        else if (event.action == "action.show_alert") AlertDialog.Builder(this).setMessage(event.message).setPositiveButton(android.R.string.ok, null).show()
    }

    /** Posted by LoginManager.enterUserCenterByEvent; its first use registers the subscriber that opens the screen. */
    class Starter {
        companion object {
            init {
                EventDispatcher.getDefault().register(this)
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            fun onStarter(event: Starter) {
                QGSdk.instance.currentActivity?.let { launch(it) }
            }
        }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun launch(activity: Activity, trash: Boolean = false) {
            activity.startActivity(Intent(activity, UserCenterActivity::class.java).putExtra("trash", trash))
        }
    }
}
