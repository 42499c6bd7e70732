package com.torrora.android.sdk

import com.torrora.android.sdk.bean.QGUserBindInfo
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.model.QGUserHolder

/**
 * The SDK's public entry point: the Unity proxy and the game call everything through here.
 */
class QuickGameManager private constructor() {

    interface SDKCallback {
        fun onLoginFinished(data: QGUserData?, holder: QGUserHolder?)
        fun onLogout()
        fun onInitFinished(success: Boolean, message: String)
        fun onGooglePlaySub(productId: String?, orderId: String?, isSub: Boolean, consumed: Boolean)
    }

    interface QGPaymentCallback {
        fun onPaySuccess(orderId: String?, productId: String?, message: String?, token: String?)
        fun onPayFailed(orderId: String?, productId: String?, message: String?)
        fun onPayCancel(orderId: String?, productId: String?, message: String?)
    }

    open class QGUserBindCallback {
        open fun onBindInfoChanged(uid: String?, isBindSuc: Boolean, bindInfo: QGUserBindInfo?) {}
        open fun onexitUserCenter() {}
    }

    fun interface CustomerServiceCallback {
        fun onCustomerServiceClicked()
    }

    // region core (issue 3): lifecycle, init, config, callbacks, user, role, logout, account deletion
    // endregion core

    // region login (issue 4)
    // endregion login

    // region account screens (issue 5)
    // endregion account screens

    // region float (issue 6)
    // endregion float

    // region payments (issue 7)
    // endregion payments

    // region share, review, analytics (issue 8)
    // endregion share, review, analytics

    companion object {
        private val instance by lazy { QuickGameManager() }

        @JvmStatic
        fun getInstance(): QuickGameManager = instance
    }
}
