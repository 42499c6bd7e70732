/*
 * Completes the snapshot byte-loading chain started by PlayGamesManager.loadSnapshotBytes,
 * forwarding a non-null byte array to the callback and treating anything else as a failure.
 */
package com.priretia

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.torrora.android.sdk.innerbean.DataCallBack

class LoadSnapshotBytesListener(private val callBack: DataCallBack<ByteArray>) :
    OnCompleteListener<ByteArray?> {
    override fun onComplete(task: Task<ByteArray?>) {
        Log.d("GSPlayGameV2Manager", "loadSnapshotByteArray onComplete")
        if (task.isSuccessful && task.result != null) {
            callBack.onSuccess(task.result!!)
        } else {
            Log.e(
                "GSPlayGameV2Manager",
                "loadSnapshotByteArray onComplete ${task.exception?.message}"
            )
            // A successful task with null bytes has no exception, so in that case the message
            // passed here is the text "null".
            callBack.onFailure( "${task.exception?.message}")
        }
    }
}
