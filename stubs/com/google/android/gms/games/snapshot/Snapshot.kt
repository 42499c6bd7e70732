// Stand-in for Play Games v2 saved-game types: metadata, a metadata change, byte contents and the snapshot.
package com.google.android.gms.games.snapshot

import android.graphics.Bitmap

class SnapshotMetadata(
    val uniqueName: String,
    val description: String?,
    val coverImage: Bitmap?,
    val lastModifiedTimestamp: Long
)

class SnapshotMetadataChange private constructor(val description: String?, val coverImage: Bitmap?) {
    class Builder {
        private var description: String? = null
        private var coverImage: Bitmap? = null

        fun setDescription(description: String) = apply { this.description = description }

        fun setCoverImage(coverImage: Bitmap) = apply { this.coverImage = coverImage }

        fun build() = SnapshotMetadataChange(description, coverImage)
    }
}

class SnapshotContents(private var bytes: ByteArray) {
    fun writeBytes(content: ByteArray): Boolean {
        bytes = content.copyOf()
        return true
    }

    fun readFully(): ByteArray = bytes.copyOf()
}

/** An opened saved game; [version] is the stored version it was read from. */
class Snapshot(val metadata: SnapshotMetadata, val snapshotContents: SnapshotContents, val version: Int)
