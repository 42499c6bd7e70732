/*
 * Base for the SDK's FragmentActivity screens: onCreate runs ActivityInitializer and registers
 * with EventDispatcher, onDestroy unregisters, and a main-thread subscriber closes the screen on
 * logout. Subclasses end through the finishWith helpers, which set a result code and optional
 * Intent before finish, and use guarded loading-dialog and toast helpers.
 */
package com.torrora.android.sdk.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.priretia.ActionEvent
import com.priretia.ActivityInitializer
import com.priretia.BackPressInterceptor
import com.sdk.common.EventDispatcher
import com.priretia.LanguageUtil
import com.priretia.LoadingDialogHelper
import com.priretia.ToastUtil

abstract class BaseActivity : FragmentActivity() {

    private val TAG = "GSBaseAct"
    /**
     * Failure result code; -100 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
     * can tell the three apart.
     */
    val RESULT_FAILED=-100
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityInitializer.initialize(this)
        EventDispatcher.getDefault().register(this)
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping before any resource is read makes the language from LanguageUtil apply to the
        // whole activity.
        super.attachBaseContext(LanguageUtil.wrapContext(newBase))
    }

    override fun onDestroy() {
        super.onDestroy()
        if(EventDispatcher.getDefault().isRegistered(this)) {
            EventDispatcher.getDefault().unregister(this)
        }
    }

    override fun onBackPressed() {
        // A true result from BackPressInterceptor consumes the press; only false lets default back
        // handling run.
        if (!BackPressInterceptor.intercept(this)) {
            super.onBackPressed()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ActionEvent) {
        // Every registered activity receives this, so one logout action closes all of them; other
        // actions are ignored.
        when(event.action){
            "action.logout" -> {
                finish()
            }
        }
    }

    open fun finishWithOK() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    open fun finishWithCancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    open fun finishWithFail()
    {
        setResult(RESULT_FAILED)
        finish()
    }
    open fun finishWithFail(error: String) {
        val data = Intent()
        data.putExtra("error", error)
        setResult(RESULT_FAILED, data)
        finish()
    }
    open fun finishWithOK(data: Intent) {
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    protected open fun showToast(res:Int){
        // Resolves the string resource and delegates, so overriding the String overload covers
        // both.
        showToast(getString(res))
    }

    protected open fun showToast(message:String){
        ToastUtil.show(this, message)
    }

    protected open fun showLongToast(message:String){
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
    
    fun showLoading(title: String) {
        // Any Throwable from the dialog helper is logged and swallowed, so a failed dialog does
        // not crash the caller.
        try {
            LoadingDialogHelper.show(this, title)
        } catch (e: Throwable) {
            Log.e(TAG, "showLoading ${e.message}")
        }
    }

    fun dismissLoading() {
        try {
            LoadingDialogHelper.dismiss(this)
        } catch (e: Throwable) {
            Log.e(TAG, "dismissLoading ${e.message}")
        }
    }

    fun dismissLoadingDelayed() {

            try {
                LoadingDialogHelper.dismiss(this)
            } catch (e: Throwable) {
                Log.e(TAG, "dismissLoading ${e.message}")
            }

    }
}
