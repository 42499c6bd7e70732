/*
 * Declares the hooks the SDK calls for each login type (view refresh, activity results, params,
 * login screen, exit) and gives shared default behaviour for bind help and the user center. The
 * defaults check AccountManager state before acting: entering the user center needs a non-null
 * activity and a successful init, and the menu shows only when LoginConfigHolder's showMenu is
 * set. Menu actions run on QGSdk's current activity, not on the activity passed in.
 */
package com.torrora.android.sdk.login

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View

import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.activity.HWWebViewActivity
import com.torrora.android.sdk.base.BaseActivity
import com.priretia.AuthBaseFragment
import com.torrora.android.sdk.activity.ThirdBindHelpActivity
import com.torrora.android.sdk.user.activity.UserCenterActivity
import com.priretia.AccountManager
import com.sdk.common.EventDispatcher
import com.priretia.LoginConfigHolder
import com.gamesdk.core.MenuCallback
import com.gamesdk.core.MenuDialog
import com.priretia.SdkCallbackRegistry
import com.gamesdk.core.ThirdBindDialog

/**
 * 账号相关管理
 */
interface LoginManager {
    /** Shows this login type's rows in the user center. */
    fun refreshView(activity: BaseActivity)

    fun onActivityResult(activity: BaseActivity, requestCode: Int, resultCode: Int, data: Intent?)

    /** Takes init's settings (loginTypes, firebaseToken) and later events (unbindSuccess, loginSuccess). */
    fun applyParams(params: Map<String, Any>)

    /** The login screen of this login type. */
    fun createLoginFragment(): AuthBaseFragment

    fun onExit(activity: Activity)

    /**
     * Clears AccountManager's binding flag, then opens ThirdBindHelpActivity with "unbind" or
     * "bind" in the type extra plus the open type. The result comes back with request code 507.
     */
    fun startBindHelp(activity: Activity, isUnbind: Boolean, loginOpenType: String) {
        AccountManager.setBinding(false)
        val intent = Intent(activity, ThirdBindHelpActivity::class.java)
        intent.putExtra("type", if (isUnbind) "unbind" else "bind")
        intent.putExtra("openType", loginOpenType)
        activity.startActivityForResult(intent, 507)
    }

    /**
     * With no activity, or if init has not succeeded, this only logs a warning. Otherwise it
     * launches UserCenterActivity and reports the page entry to QGSdk.
     */
    fun openUserCenter(activity: Activity?) {
        if (activity == null || !AccountManager.isInitSuccess()) {
            Log.w("GSILoginManager", "call userCenter fail: init not success")
            return
        }
        UserCenterActivity.launch(activity)
        QGSdk.instance.enterUserCenterPage(activity)
    }

    fun showUserCenterMenu(activity: Activity) {
        if (!LoginConfigHolder.getInstance().showMenu) {
            return
        }
        // Item types map as follows: 1 opens the user center, 2 opens the service URL in
        // HWWebViewActivity, 3 calls the customer service callback, and 4 starts third-party
        // login. Any other type does nothing.
        MenuDialog.show(object : MenuCallback {
            override fun onItemClick(view: View, type: Short) {
                if (type.toInt() == 1) {
                    QuickGameManager.getInstance()
                        .enterUserCenter(QGSdk.instance.currentActivity)
                } else if (type.toInt() == 2) {
                    HWWebViewActivity.start(
                        QGSdk.instance.currentActivity,
                        "",
                        QGSdk.serviceUrl
                    )
                } else if (type.toInt() == 3) {
                    SdkCallbackRegistry
                        .getCustomerServiceCallback().onCustomerServiceClicked()
                } else if (type.toInt() == 4) {
                    // A guest whose product config sets guestShowBind first sees ThirdBindDialog,
                    // and login starts only on confirm; cancel and dismiss do nothing. Everyone
                    // else, including the case where userData is null, goes straight to
                    // startThirdLogin.
                    if (AccountManager.userData != null) {
                        val userData = AccountManager.userData!!
                        if (userData.isGuest && AccountManager.initData.productConfig.guestShowBind
                        ) {
                            ThirdBindDialog(QGSdk.instance.currentActivity, true,
                                object : ThirdBindDialog.Callback {
                                    override fun onCancel() {
                                    }

                                    override fun onDismiss() {
                                    }

                                    override fun onConfirm() {
                                        QGSdk.instance.startThirdLogin(QGSdk.instance.currentActivity)
                                    }
                                }).show()
                            return
                        }
                    }
                    QGSdk.instance.startThirdLogin(QGSdk.instance.currentActivity)
                }
            }
        })
    }

    /**
     * Uses the same guard as openUserCenter, but opens the user center by posting a Starter event
     * to EventDispatcher instead of launching the activity directly.
     */
    fun enterUserCenterByEvent(activity: Activity?) {
        if (activity == null || !AccountManager.isInitSuccess()) {
            Log.w("GSILoginManager", "call userCenter fail: init not success")
            return
        }
        EventDispatcher.getDefault().post(UserCenterActivity.Starter())
    }
}
