/*
 * Builds and shows floating windows. create picks an Activity context when one is available and
 * returns a FloatBuilder, whose chained setters all fill one FloatConfig. show checks that a
 * layout is set, then either displays at once for the current-activity scope or checks overlay
 * permission, requesting it with the builder itself as listener. The permission answer arrives in
 * onPermissionResult, which shows the window or reports an error. Errors go to the view listener,
 * the error callback and FloatLogger, and three exact messages are then thrown; dismiss and
 * dismissForced forward a tag to FloatManager.
 */
package com.priretia

import android.app.Activity
import android.content.Context

/**
 * 悬浮窗口管理器
 * 
 * 使用 [create] 获取构建器，链式配置后调用 [FloatBuilder.show] 显示
 */
class FloatWindow {
    companion object {
        /**
         * 创建悬浮窗构建器
         * @param context 上下文，非 Activity 时改用当前 Activity（若有）
         * @return [FloatBuilder] 构建器，用于链式配置悬浮窗
         */
        @JvmStatic
        fun create(context: Context): FloatBuilder =
            FloatBuilder(if (context is Activity) context else ActivityTracker.getCurrentActivity() ?: context)

        /**
         * @param tag 悬浮窗标签，由 [FloatBuilder.setTag] 设置
         */
        @JvmStatic
        fun dismiss(tag: String?) = FloatManager.setVisible(false, tag, false)

        /**
         * 关闭指定标签的悬浮窗
         * @param tag 悬浮窗标签
         * @param remove 是否强制关闭
         */
        @JvmStatic
        fun dismissForced(tag: String?, remove: Boolean) =
            FloatManager.dismiss(tag, remove)
    }

    /**
     * Registers itself as the permission callback, so a permission result arrives in
     * onPermissionResult.
     */
    class FloatBuilder(private val context: Context) : OverlayPermissionListener {
        /**
         * Each setter mutates this one config and returns the builder; show and showError read it
         * afterwards.
         */
        private val config = FloatConfig()

        /**
         * 请求悬浮窗权限，结果回调到本对象
         */
        private fun requestPermission() {
            when (context) {
                is Activity -> {
                    OverlayPermissionHelper.requestPermission(context, this)
                }

                else -> {
                    // This message is not one of the three rethrown by showError, so it is only
                    // reported through callbacks and the log.
                    showError("Context exception. Request Permission need to pass in a activity context.")
                }
            }
        }

        /**
         * 执行显示悬浮窗逻辑
         */
        private fun showFloat() {
            FloatManager.show(context, config)
        }

        /**
         * 处理错误，统一触发错误回调
         * @param msg 错误信息
         * @throws Exception 当出现致命错误时抛出异常
         */
        private fun showError(msg: String) {
            config.viewListener?.onViewResult(false, msg, null)
            config.callbacks?.builder?.let {
                it.errorCallback?.invoke(false, msg, null)
            }
            FloatLogger.log(msg)
            // Only these exact strings throw, and only after the listener, callback and log have
            // run; the permission-denied and permission-context messages return normally.
            when (msg) {
                "Context exception. Activity float need to pass in a activity context.",
                "No layout exception. You need to set up the layout file.",
                "Uninitialized exception. You need to initialize in the application."
                    -> {
                    throw Exception(msg)
                }
            }
        }

        /**
         * 设置悬浮窗标签
         * @param tag 用于区分多个悬浮窗的唯一标识
         */
        fun setTag(tag: String?): FloatBuilder {
            config.setTag(tag)
            return this
        }

        /**
         * 设置是否可拖动
         * @param enable 是否可拖动
         */
        fun setDragEnable(enable: Boolean): FloatBuilder {
            config.setDragEnable(enable)
            return this
        }

        /**
         * 设置悬浮窗显示位置
         * @param gravity 对齐方式，参考 [Gravity]
         * @param x 水平偏移量（像素）
         * @param y 垂直偏移量（像素）
         */
        fun setGravityOffset(gravity: Int, x: Int, y: Int): FloatBuilder {
            config.setGravity(gravity)
            // Stored as one pair, e.g. x=0, y=200 becomes Pair(0, 200).
            config.setOffset(Pair(x, y))
            return this
        }

        /**
         * 设置布局
         * @param layoutId 布局资源ID
         * @param layoutInvokeView 布局初始化回调
         */
        fun setLayout(layoutId: Int, layoutInvokeView: LayoutInvoker?): FloatBuilder {
            config.setLayoutId(layoutId)
            config.setLayoutView(layoutInvokeView)
            return this
        }

        /**
         * 设置吸边模式
         * @param pattern 吸边模式，参考 [SidePattern]
         */
        fun setSidePattern(pattern: SidePattern): FloatBuilder {
            config.setSidePattern(pattern)
            return this
        }

        /**
         * 配置回调监听
         * @param builder 回调配置块
         */
        fun configure(builder: (FloatCallbacks.CallbackBuilder) -> Unit): FloatBuilder {
            val callback = FloatCallbacks()
            // A new FloatCallbacks is built on each call and handed to the config.
            callback.configure(builder)
            config.setCallbacks(callback)
            return this
        }

        /**
         * 悬浮窗权限请求结果回调
         * @param granted true-已授权 false-未授权
         */
        override fun onPermissionResult(granted: Boolean) {
            if (granted) {
                showFloat()
            } else {
                showError("No permission exception. You need to turn on overlay permissions.")
            }
        }

        /**
         * 是否沉浸式状态栏
         * @param immersionStatusBar true-沉浸式 false-普通模式
         */
        fun setImmersionStatusBar(immersionStatusBar: Boolean): FloatBuilder {
            config.setImmersionStatusBar(immersionStatusBar)
            return this
        }

        /**
         * 显示悬浮窗
         * 调用前需确保已设置布局，系统悬浮窗还需要添加权限
         */
        fun show() {
            // Either a layout id or a layout callback is enough; with neither, showError throws
            // for this message.
            if (config.layoutId == null && config.layoutView == null) {
                showError("No layout exception. You need to set up the layout file.")
                return
            }
            // 判断当前显示范围
            when (config.displayScope) {
                // 仅当前activity，无需检查权限
                DisplayScope.CURRENT_ACTIVITY -> showFloat()
                else -> {
                    // 需要系统悬浮窗权限
                    if (OverlayPermissionHelper.hasPermission(context)) {
                        showFloat()
                    } else {
                        requestPermission()
                    }
                }
            }
        }
    }
}
