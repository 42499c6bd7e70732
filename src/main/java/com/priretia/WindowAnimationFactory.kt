package com.priretia

import android.animation.Animator
import android.view.View
import android.view.WindowManager

/** Builds the animations that bring a float window in and take it out. */
interface WindowAnimationFactory {
    fun createEnterAnimation(view: View, lp: WindowManager.LayoutParams, wm: WindowManager, pattern: SidePattern): Animator

    fun createExitAnimation(view: View, lp: WindowManager.LayoutParams, wm: WindowManager, pattern: SidePattern): Animator
}
