/*
 * Holds a flag that startEpicLogin clears before opening this screen as a new activity. The screen
 * itself adds nothing to BaseActivity.
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import com.torrora.android.sdk.base.BaseActivity

class EpicLoginAct : BaseActivity() {

    companion object {
        private var autoLoginEnabled = true
        @JvmStatic
        fun startEpicLogin(activity: Activity) {
            // disable autoLogin
            autoLoginEnabled = false
            activity.startActivity(Intent(activity, EpicLoginAct::class.java))
        }
    }
}
