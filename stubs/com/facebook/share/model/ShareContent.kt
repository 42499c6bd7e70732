// Stand-in for the Facebook share SDK's content model: a link or photos to post.
package com.facebook.share.model

import android.graphics.Bitmap
import android.net.Uri

/**
 * Unlike Facebook's, this ShareContent has no common fields such as hashtag or ref.
 */
abstract class ShareContent

class ShareLinkContent(val contentUrl: Uri?) : ShareContent() {
    class Builder {
        private var url: Uri? = null
        fun setContentUrl(url: Uri?) = apply { this.url = url }
        fun build() = ShareLinkContent(url)
    }
}

class SharePhoto(val bitmap: Bitmap?) {
    class Builder {
        private var bitmap: Bitmap? = null
        fun setBitmap(bitmap: Bitmap?) = apply { this.bitmap = bitmap }
        fun build() = SharePhoto(bitmap)
    }
}

class SharePhotoContent(val photos: List<SharePhoto>) : ShareContent() {
    class Builder {
        private val photos = ArrayList<SharePhoto>()
        fun addPhoto(photo: SharePhoto) = apply { photos.add(photo) }
        fun build() = SharePhotoContent(photos)
    }
}
