// Stand-in for the Facebook SDK core: result callbacks, its error type and the activity-result hand-on.
package com.facebook

import android.content.Intent

interface FacebookCallback<T> {
    fun onSuccess(result: T)
    fun onCancel()
    fun onError(error: FacebookException)
}

open class FacebookException(message: String?) : RuntimeException(message)

/** Hands an activity result to the handler registered under its request code. */
interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    fun registerCallback(requestCode: Int, handler: (resultCode: Int, data: Intent?) -> Unit)

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {
            private val handlers = HashMap<Int, (Int, Intent?) -> Unit>()
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
                handlers[requestCode]?.invoke(resultCode, data) != null
            override fun registerCallback(requestCode: Int, handler: (Int, Intent?) -> Unit) {
                handlers[requestCode] = handler
            }
        }
    }
}
