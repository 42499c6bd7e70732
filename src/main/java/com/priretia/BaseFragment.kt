package com.priretia

import androidx.fragment.app.Fragment
import com.sdk.common.EventDispatcher
import org.greenrobot.eventbus.Subscribe

/**
 * Base of the SDK fragments. One with @Subscribe methods is on the event bus while started.
 */
abstract class BaseFragment : Fragment() {
    private val subscribes by lazy { javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) } }

    /** True when the fragment handled the back press. */
    open fun onBackPressed(): Boolean = false

    /** Whether an unhandled back press may close the host. */
    open fun canDismiss(): Boolean = true

    /** False: back is ignored while this fragment shows. */
    open fun isDismissibleByBack(): Boolean = true

    override fun onStart() {
        super.onStart()
        if (subscribes && !EventDispatcher.getDefault().isRegistered(this)) EventDispatcher.getDefault().register(this)
    }

    override fun onStop() {
        if (EventDispatcher.getDefault().isRegistered(this)) EventDispatcher.getDefault().unregister(this)
        super.onStop()
    }
}
