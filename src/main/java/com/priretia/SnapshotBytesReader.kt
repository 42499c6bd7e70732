/*
 * Turns the result of opening a snapshot into its raw bytes for loadSnapshotBytes, returning null
 * when there is no snapshot data or the contents cannot be read.
 */
package com.priretia

import android.util.Log
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import java.io.IOException

internal class SnapshotBytesReader :
    Continuation<SnapshotsClient.DataOrConflict<Snapshot?>, ByteArray?> {
    override fun then(opTask: Task<SnapshotsClient.DataOrConflict<Snapshot?>>): ByteArray? {
        // Reading result throws if the open task failed, which fails the continuation task; data
        // is null for a conflict, which gives null bytes.
        val snapshot =
            opTask.result?.data ?: return null

        val byteArray: ByteArray?
        try {
            byteArray = snapshot.snapshotContents?.readFully()
            if (byteArray != null) {
                return byteArray
            }
        } catch (exception: IOException) {
            Log.e(
                "GSPlayGameV2Manager",
                "Error while reading Snapshot.",
                exception
            )
        }
        return null
    }
}
