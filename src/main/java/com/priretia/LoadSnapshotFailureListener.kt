/*
 * Logs an error from opening a snapshot in the loadSnapshotBytes chain without reporting to any
 * callback, since LoadSnapshotBytesListener does the reporting.
 */
package com.priretia

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

class LoadSnapshotFailureListener : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.e(
            "GSPlayGameV2Manager",
            "Error while loadSnapshotByteArray opening Snapshot.",
            exception
        )
    }
}
