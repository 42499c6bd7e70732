// Stand-in for the Facebook share dialog: records the content and asks the Facebook app to post it; its answer (OK = posted, CANCELED = cancelled, else failed with extra error) comes back through the CallbackManager.
package com.facebook.share.widget

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareContent

class ShareDialog(private val activity: Activity) {

    fun registerCallback(manager: CallbackManager, callback: FacebookCallback<Sharer.Result>) {
        manager.registerCallback(REQUEST_CODE) { code, data -> deliver(callback, code, data) }
    }

    fun show(content: ShareContent) {
        shown.add(content)
        activity.startActivityForResult(Intent(ACTION), REQUEST_CODE)
    }

    private fun deliver(callback: FacebookCallback<Sharer.Result>, code: Int, data: Intent?) = when (code) {
        Activity.RESULT_OK -> callback.onSuccess(Sharer.Result())
        Activity.RESULT_CANCELED -> callback.onCancel()
        else -> callback.onError(FacebookException(data?.getStringExtra("error") ?: "share failed"))
    }

    companion object {
        const val ACTION = "com.facebook.share.SHARE"
        const val REQUEST_CODE = 64207
        /** Every content shown, oldest first. */
        @JvmField val shown = ArrayList<ShareContent>()
    }
}
