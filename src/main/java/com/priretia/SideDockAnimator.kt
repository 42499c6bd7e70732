/*
 * Builds animators that slide a view added through WindowManager off the screen or back onto it.
 * Each frame writes the value into lp.x or lp.y and pushes it with updateViewLayout.
 * computeAnimationRange picks the axis and the edge from the SidePattern, or from the nearest
 * screen edge for automatic patterns. It returns the off-screen target and the current coordinate.
 * An exit runs from current to target, and an enter runs the other way.
 */
package com.priretia

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams

open class SideDockAnimator : WindowAnimationFactory {
    /**
     * Returns the status bar height only when the view's on-screen y equals lp.y, and otherwise 0.
     * For example, if both are 300, the bottom target is pushed down by the full height.
     */
    private fun getStatusBarOffset(view: View, lp: LayoutParams): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return if (location[1] == lp.y) {
            StatusBarHelper.getStatusBarHeight(view)
        } else {
            0
        }
    }

    private fun buildAnimator(
        view: View,
        lp: LayoutParams,
        wm: WindowManager,
        pattern: SidePattern,
        isExit: Boolean
    ): Animator {
        val (target, current, isHorizontal) = computeAnimationRange(view, lp, wm, pattern)
        // An exit runs from current to target, and an enter starts off-screen at target and
        // returns to the current position.
        val animator =
            ValueAnimator.ofInt(if (isExit) current else target, if (isExit) target else current)
        animator.addUpdateListener { a: ValueAnimator ->
            try {
                val currentValue = a.animatedValue as Int
                if (isHorizontal) lp.x = currentValue else lp.y = currentValue
                wm.updateViewLayout(view, lp)
            } catch (e: Exception) {
                animator.cancel()
            }
        }
        return animator
    }

    // Returns (off-screen target, current position, whether the x axis is animated).
    private fun computeAnimationRange(
        view: View,
        lp: LayoutParams,
        wm: WindowManager,
        pattern: SidePattern
    ): Triple<Int, Int, Boolean> {
        var target: Int
        var current: Int

        val rect = Rect()
        wm.defaultDisplay.getRectSize(rect)

        // These are the distances from each side of the view to the display edges. With a display
        // width of 1080, lp.x 100 and view.right 200, leftGap is 100 and rightGap is 780.
        val leftGap = lp.x
        val rightGap = rect.right - (view.right + lp.x)
        val topGap = lp.y
        val bottomGap = rect.bottom - (view.bottom + lp.y)
        val horizontalMin = leftGap.coerceAtMost(rightGap)
        val verticalMin = topGap.coerceAtMost(bottomGap)

        // Returns (current, target). The left edge is chosen only when its gap is strictly
        // smaller, so ties slide right. In the example the target is -200.
        fun selectHorizontal(): Pair<Int, Int> {
            return if (leftGap < rightGap) {
                lp.x to -view.right
            } else {
                lp.x to rect.right
            }
        }

        // Ties slide down, past the bottom plus any status bar offset.
        fun selectVertical(): Pair<Int, Int> {
            return if (topGap < bottomGap) {
                lp.y to -view.bottom
            } else {
                lp.y to rect.bottom + getStatusBarOffset(view, lp)
            }
        }

        var isHorizontal = false
        // Fixed-side patterns ignore the gaps. A left target of -view.right puts the view's right
        // edge at 0.
        when (pattern) {
            SidePattern.LEFT, SidePattern.RESULT_LEFT -> {
                target = -view.right
                current = lp.x
                isHorizontal = true
            }
            SidePattern.RIGHT, SidePattern.RESULT_RIGHT -> {
                target = rect.right
                current = lp.x
                isHorizontal = true
            }
            SidePattern.TOP, SidePattern.RESULT_TOP -> {
                target = -view.bottom
                current = lp.y
            }
            SidePattern.BOTTOM, SidePattern.RESULT_BOTTOM -> {
                target = rect.bottom + getStatusBarOffset(view, lp)
                current = lp.y
            }
            // DEFAULT behaves like automatic horizontal, choosing the nearer of left or right.
            SidePattern.DEFAULT, SidePattern.AUTO_HORIZONTAL, SidePattern.RESULT_HORIZONTAL -> {
                val (selectedCurrent, selectedTarget) = selectHorizontal()
                current = selectedCurrent
                target = selectedTarget
                isHorizontal = true
            }
            SidePattern.AUTO_VERTICAL, SidePattern.RESULT_VERTICAL -> {
                val (selectedCurrent, selectedTarget) = selectVertical()
                current = selectedCurrent
                target = selectedTarget
            }
            else -> {
                // Any other pattern uses the axis with the smallest gap, and ties go horizontal.
                // If horizontalMin is 100 and verticalMin is 400, the view slides sideways.
                if (horizontalMin <= verticalMin) {
                    val (selectedCurrent, selectedTarget) = selectHorizontal()
                    current = selectedCurrent
                    target = selectedTarget
                    isHorizontal = true
                } else {
                    val (selectedCurrent, selectedTarget) = selectVertical()
                    current = selectedCurrent
                    target = selectedTarget
                }
            }
        }

        // The order is target first, matching the destructuring in buildAnimator.
        return Triple(target, current, isHorizontal)

    }

    override fun createExitAnimation(
        view: View,
        lp: LayoutParams,
        wm: WindowManager,
        pattern: SidePattern
    ): Animator {
        return buildAnimator(view, lp, wm, pattern, true)
    }

    override fun createEnterAnimation(
        view: View,
        lp: LayoutParams,
        wm: WindowManager,
        pattern: SidePattern
    ): Animator {
        return buildAnimator(view, lp, wm, pattern, false)
    }
}
