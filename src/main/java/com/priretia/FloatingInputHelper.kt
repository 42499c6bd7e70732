/*
 * Switches a floating window, looked up by tag through FloatManager, between focusable and
 * non-focusable so that an EditText inside it can take the soft keyboard. focusInput opens focus
 * and then shows the keyboard, blockWindowFocus closes focus again, and setupTouchListener calls
 * focusInput on every touch-down.
 */
package com.priretia

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * 通用浮窗输入法辅助工具。
 *
 * 提供 JVM 静态方法供 Java 调用：
 *   FloatingInputHelper.focusInput(editText, tag)
 *   FloatingInputHelper.blockWindowFocus(tag)
 */
object FloatingInputHelper {

    /**
     * 将浮窗设为可对焦，延迟弹出软键盘
     */
    @JvmStatic
    fun focusInput(editText: EditText, tag: String?) {
        // 第一步：移除 FLAG_NOT_FOCUSABLE，让浮窗可接收输入焦点
        FloatManager.getWindow(tag)?.let { win ->
            win.layoutParams().flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            // Assigning flags replaces all of them, so after this the window keeps only
            // FLAG_NOT_TOUCH_MODAL. A tag with no window skips the update, but the keyboard is
            // still requested.
            win.windowManager().updateViewLayout(win.contentView(), win.layoutParams())
        }

        // 第二步：延迟后弹出软键盘
        Handler(Looper.getMainLooper()).postDelayed({
            showSoftKeyboard(editText)
        }, 100)
    }

    /**
     * 恢复窗口不可对焦
     */
    @JvmStatic
    fun blockWindowFocus(tag: String?): Unit? {
        // Returns null when no window exists for the tag and Unit otherwise.
        return FloatManager.getWindow(tag)?.let { win ->
            win.layoutParams().flags =
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            win.windowManager().updateViewLayout(win.contentView(), win.layoutParams())
        }
    }

    private fun showSoftKeyboard(editText: EditText) {
        (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
            ?.showSoftInput(editText, 0)
    }

    /**
     * 为给定 EditText 设置触摸监听器，点击时自动聚焦并弹出软键盘
     */
    fun setupTouchListener(editText: EditText, tag: String?) {
        editText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                focusInput(editText, tag)
            }
            false // 返回 false，不消费事件，让系统正常处理光标定位和选中
        }
    }
}
