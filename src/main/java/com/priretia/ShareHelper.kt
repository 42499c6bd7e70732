/*
 * Shares local files through ACTION_SEND or ACTION_SEND_MULTIPLE intents, turning each path into a
 * content URI from this app's FileProvider so the receiving app can read it under
 * FLAG_GRANT_READ_URI_PERMISSION. The image, multi-image and video variants aimed at a set package
 * catch their own failures and show a toast. shareImage leaves the target open and lets exceptions
 * reach the caller.
 */
package com.priretia

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

object ShareHelper {
    /**
     * TikTok 分享单图，指定分享目标包名
     *
     * @param activity 活动上下文
     * @param mediaPath 分享的文件路径
     */
    fun shareImageWithFeedback(activity: Activity, mediaPath: String) {
        var msg = "TikTok not installed"
        try {
            val shareIntent = Intent()
            shareIntent.setAction(Intent.ACTION_SEND)
            // setFlags replaces any flags already on the intent, and the read grant covers the URI
            // placed in EXTRA_STREAM.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.setPackage("com.zhiliaoapp.musically")
            shareIntent.setPackage("com.ss.android.ugc.trill")
            // The authority is the package name plus ".qgFileProvider", so a provider with exactly
            // that authority must be declared. The file must also sit under one of its configured
            // paths, or getUriForFile throws and the generic catch below takes over.
            val uri = FileProvider.getUriForFile(
                activity,
                activity.getPackageName() + ".qgFileProvider",
                File(mediaPath)
            )
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.setType("image/*")
            activity.startActivity(shareIntent)
            // Returning right after startActivity skips the toast, so only a caught exception
            // reaches it.
            return
        } catch (e: ActivityNotFoundException) {
        } catch (e: Exception) {
            msg = "Error sharing to TikTok:" + e.message
        }
        // An ActivityNotFoundException keeps the default not-installed text, while any other
        // exception replaces it with its message.
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * 通用分享单图
     *
     * @param activity 活动上下文
     * @param mediaPath 文件路径
     */
    fun shareImage(activity: Activity, mediaPath: String) {
        val file = File(mediaPath)
        val shareIntent = Intent()
        shareIntent.setAction(Intent.ACTION_SEND)
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val uri =
            FileProvider.getUriForFile(
                activity, activity.getPackageName() + ".qgFileProvider",
                file
            )
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.setType("image/*")
        // With no try block, a missing handler or a bad path throws to the caller and no toast is
        // shown.
        activity.startActivity(shareIntent)
    }

    /**
     * TikTok 分享多图，带提示：分享多张图片
     *
     * @param activity  活动上下文
     * @param mediaPaths 分享的文件路径
     */
    fun shareImages(activity: Activity, mediaPaths: List<String>) {
        var msg = "TikTok not installed"
        try {
            val shareIntent = Intent()
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE)
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.setPackage("com.zhiliaoapp.musically")
            shareIntent.setPackage("com.ss.android.ugc.trill")
            val uriList = ArrayList<Uri?>()
            // Each path adds one URI in list order; an empty list still sends the intent with an
            // empty stream list.
            for (filePath in mediaPaths) {
                uriList.add(
                    FileProvider.getUriForFile(
                        activity,
                        activity.getPackageName() + ".qgFileProvider",
                        File(filePath)
                    )
                )
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
            shareIntent.setType("image/*")
            activity.startActivity(shareIntent)
            return
        } catch (e: ActivityNotFoundException) {
        } catch (e: Exception) {
            msg = "Error sharing to TikTok:" + e.message
        }
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * TikTok 分享视频，带提示
     *
     * @param activity 活动上下文
     * @param mediaPath 分享的文件路径
     */
    fun shareVideo(activity: Activity, mediaPath: String) {
        var msg = "TikTok not installed"
        try {
            val shareIntent = Intent()
            shareIntent.setAction(Intent.ACTION_SEND)
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.setPackage("com.zhiliaoapp.musically")
            shareIntent.setPackage("com.ss.android.ugc.trill")
            val uri =
                FileProvider.getUriForFile(
                    activity, activity.getPackageName() + ".qgFileProvider",
                    File(mediaPath)
                )
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // Same flow as shareImageWithFeedback, differing only in the video MIME type.
            shareIntent.setType("video/*")
            activity.startActivity(shareIntent)
            return
        } catch (e: ActivityNotFoundException) {
        } catch (e: Exception) {
            msg = "Error sharing to TikTok:" + e.message
        }
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
}
