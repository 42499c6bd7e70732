package com.priretia

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.FrameLayout

/** Keeps the float windows by tag: adds them to the window manager, hides and removes them. */
object FloatManager {
    private val windows = HashMap<String, Window>()

    private fun key(tag: String?) = tag ?: "default"

    /** Adds the float [config] describes; a float already shown under its tag is only made visible. */
    @JvmStatic
    fun show(context: Context, config: FloatConfig) {
        val old = windows[key(config.tag)]
        if (old != null && (old.context as? Activity)?.isDestroyed != true) {
            old.contentView().visibility = View.VISIBLE
            return
        }
        windows[key(config.tag)] = Window(context, config).also { it.create() }
    }

    @JvmStatic
    fun setVisible(visible: Boolean, tag: String?, needShow: Boolean) {
        getWindow(tag)?.contentView()?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Removes the float of [tag]: at once when [remove], else after its exit animation. */
    @JvmStatic
    fun dismiss(tag: String?, remove: Boolean) {
        windows.remove(key(tag))?.exit(remove)
    }

    @JvmStatic
    fun getWindow(tag: String?): Window? = windows[key(tag)]

    /** One float window: its content view, layout params and window manager; drags and docks it. */
    class Window(val context: Context, private val config: FloatConfig) : TouchEventListener {
        private val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        private val view = Frame(context)
        private val anim: WindowAnimationFactory = SideDockAnimator()
        private val slop = ViewConfiguration.get(context).scaledTouchSlop
        private var lastX = 0f
        private var lastY = 0f
        private var dragging = false
        private val lp = LayoutParams().apply {
            @Suppress("DEPRECATION")
            type = when {
                config.displayScope == DisplayScope.CURRENT_ACTIVITY -> LayoutParams.TYPE_APPLICATION
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> LayoutParams.TYPE_APPLICATION_OVERLAY
                else -> LayoutParams.TYPE_PHONE
            }
            format = PixelFormat.RGBA_8888
            gravity = config.gravity
            flags = LayoutParams.FLAG_NOT_TOUCH_MODAL or LayoutParams.FLAG_NOT_FOCUSABLE or
                if (config.immersionStatusBar) LayoutParams.FLAG_LAYOUT_NO_LIMITS else 0
            width = LayoutParams.WRAP_CONTENT
            height = LayoutParams.WRAP_CONTENT
            x = config.offset.first
            y = config.offset.second
        }

        fun layoutParams() = lp
        fun windowManager() = wm
        fun contentView(): View = view

        internal fun create() {
            config.layoutId?.let { LayoutInflater.from(context).inflate(it, view, true) }
            config.layoutView?.invoke(view)
            wm.addView(view, lp)
            config.viewListener?.onViewResult(true, null, view)
            // Runs after the first layout, when the view knows its size.
            view.post { anim.createEnterAnimation(view, lp, wm, config.sidePattern).start() }
        }

        internal fun exit(remove: Boolean) {
            if (remove) return removeView()
            anim.createExitAnimation(view, lp, wm, config.sidePattern).apply { onEnd { removeView() } }.start()
        }

        private fun removeView() {
            try {
                wm.removeViewImmediate(view)
            } catch (e: IllegalArgumentException) {
                // Gone already with its activity.
            }
            config.viewListener?.onDismiss()
        }

        private fun Animator.onEnd(block: () -> Unit) = addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = block()
        })

        /** Moves the window with the finger when drag is on; on release docks it to a side. */
        override fun dispatchTouch(event: MotionEvent) {
            if (!config.dragEnable) return
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX
                    lastY = event.rawY
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = (event.rawX - lastX).toInt()
                    val dy = (event.rawY - lastY).toInt()
                    if (!dragging && dx * dx + dy * dy < slop * slop) return
                    dragging = true
                    lp.x += dx
                    lp.y += dy
                    lastX += dx
                    lastY += dy
                    wm.updateViewLayout(view, lp)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) dock()
            }
        }

        /** Slides to the side the pattern picks, then stays at that screen edge. */
        private fun dock() {
            anim.createExitAnimation(view, lp, wm, config.sidePattern).apply {
                onEnd {
                    val r = Rect().also { wm.defaultDisplay.getRectSize(it) }
                    lp.x = lp.x.coerceIn(0, maxOf(0, r.right - view.width))
                    lp.y = lp.y.coerceIn(0, maxOf(0, r.bottom - view.height))
                    if (view.isAttachedToWindow) wm.updateViewLayout(view, lp)
                }
            }.start()
        }

        /** Hands every touch to the drag, and keeps the moves once a drag starts. */
        private inner class Frame(c: Context) : FrameLayout(c) {
            override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
                dispatchTouch(ev)
                return dragging
            }

            override fun onTouchEvent(ev: MotionEvent): Boolean {
                dispatchTouch(ev)
                return true
            }
        }
    }
}
