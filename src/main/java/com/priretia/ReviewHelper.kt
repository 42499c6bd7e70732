/*
 * Runs the Google Play in-app review. requestReview asks a ReviewManager for ReviewInfo, and when
 * that request completes, onReviewRequested launches the review flow if it succeeded. The optional
 * callback's onFinish is called once the launched flow completes, or at once if the request
 * failed, so the caller is notified on either path.
 */
package com.priretia

import android.app.Activity
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.torrora.android.sdk.listener.CallBackListener

object ReviewHelper {

    /**
     * Calls onFinish whatever the flow's outcome, because the task is never inspected.
     */
    private fun onReviewFlowComplete(callBackListener: CallBackListener?, task : Task<*>){
        Log.d("GooglePlayReview", "OnComplete")
        callBackListener?.onFinish()
    }
    private fun onReviewRequested(manager: ReviewManager, activity: Activity, callBackListener :  CallBackListener?, task: Task<ReviewInfo>){
        // task.result holds a ReviewInfo only when the request succeeded, so the flow is launched
        // only then.
        if (task.isSuccessful) {
            val reviewInfo = task.result
            val flow = manager.launchReviewFlow(activity, reviewInfo)
            flow.addOnCompleteListener {
                onReviewFlowComplete(callBackListener, it)
            }
        }else {
            Log.d("GooglePlayReview", "task not success")
            callBackListener?.onFinish()
        }
    }

    fun requestReview(activity: Activity, callBackListener :  CallBackListener?){
        val manager = ReviewManagerFactory.create(activity)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener {
            onReviewRequested(manager, activity, callBackListener, it)
        }
    }
}
