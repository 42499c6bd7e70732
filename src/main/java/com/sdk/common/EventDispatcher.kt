package com.sdk.common

import org.greenrobot.eventbus.EventBus

/** The SDK's event bus: screens subscribe to ActionEvents posted here. */
object EventDispatcher {
    @JvmStatic
    fun getDefault(): EventBus = EventBus.getDefault()
}
