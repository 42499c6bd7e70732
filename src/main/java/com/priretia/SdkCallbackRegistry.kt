/*
 * Holds one optional callback or listener of each kind the game SDK uses, in a process-wide
 * singleton. Setters store what the host passes. Getters return the stored object or, for most
 * kinds, a fallback that does nothing, so callers can invoke the result without a null check. The
 * default classes and lambdas below ignore every argument, and the private helpers they call
 * return without any effect. Three getters have no fallback and return null until their setter has
 * run.
 */
package com.priretia

import com.android.billingclient.api.Purchase
import com.google.firebase.messaging.RemoteMessage
import com.torrora.android.sdk.QuickGameManager.CustomerServiceCallback
import com.torrora.android.sdk.QuickGameManager.QGPaymentCallback
import com.torrora.android.sdk.QuickGameManager.QGUserBindCallback
import com.torrora.android.sdk.QuickGameManager.SDKCallback
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.firebase.HWFirebaseCallback
import com.torrora.android.sdk.listener.BindFailedListener
import com.torrora.android.sdk.listener.CheckThirdLoginListener
import com.torrora.android.sdk.listener.GooglePreRegisterListener
import com.torrora.android.sdk.listener.GooglePurchaseCallback
import com.torrora.android.sdk.listener.LoginEventTraceListener
import com.torrora.android.sdk.listener.LoginEventTraceListener.LoginEvent
import com.torrora.android.sdk.listener.NetworkConnectListener
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener.LoginEvent as SwitchLoginEvent
import com.torrora.android.sdk.listener.SwitchAccountListener
import com.torrora.android.sdk.model.QGUserHolder

/**
 * Silences warnings for the parameters that the no-op helpers at the end take but never read.
 */
@Suppress("UNUSED_PARAMETER")
object SdkCallbackRegistry {
    /**
     * Each field stays null until its setter is called; a null field makes the matching getter
     * fall back to a default or return null.
     */
    private var customerServiceCallback: CustomerServiceCallback? = null
    private var paymentCallback: QGPaymentCallback? = null
    private var googlePurchaseCallback: GooglePurchaseCallback? = null
    private var sdkCallback: SDKCallback? = null
    private var userBindCallback: QGUserBindCallback? = null
    private var switchAccountListener: SwitchAccountListener? = null
    private var checkThirdLoginListener: CheckThirdLoginListener? = null
    private var googlePreRegisterListener: GooglePreRegisterListener? = null
    private var firebaseCallback: HWFirebaseCallback? = null
    private var bindFailedListener: BindFailedListener? = null
    private var networkConnectListener: NetworkConnectListener? = null
    private var loginEventTraceListener: LoginEventTraceListener? = null
    private var switchAccountEventTraceListener: SwitchAccountEventTraceListener? = null

    /**
     * The fallback lambda calls noopCustomerService, which does nothing.
     */
    fun getCustomerServiceCallback(): CustomerServiceCallback =
        customerServiceCallback ?: CustomerServiceCallback { noopCustomerService() }

    /**
     * With no stored callback, each call constructs a new DefaultPaymentCallback, so two calls
     * return different objects.
     */
    fun getPaymentCallback(): QGPaymentCallback = paymentCallback ?: DefaultPaymentCallback()

    /**
     * The default passes all four values to logPurchase, which discards them.
     */
    fun getGooglePurchaseCallback(): GooglePurchaseCallback =
        googlePurchaseCallback ?: GooglePurchaseCallback { productId, orderId, isSub, purchase ->
            logPurchase(productId, orderId, isSub, purchase)
        }

    fun getSdkCallback(): SDKCallback = sdkCallback ?: DefaultSdkCallback()

    /**
     * Falls back to a new QGUserBindCallback instance when none is stored.
     */
    fun getUserBindCallback(): QGUserBindCallback = userBindCallback ?: QGUserBindCallback()

    fun getSwitchAccountListener(): SwitchAccountListener =
        switchAccountListener ?: DefaultSwitchAccountListener()

    /**
     * No fallback: returns null until setCheckThirdLoginListener has run, so callers must handle
     * null; the same holds for getGooglePreRegisterListener and getNetworkConnectListener.
     */
    fun getCheckThirdLoginListener(): CheckThirdLoginListener? = checkThirdLoginListener

    fun getGooglePreRegisterListener(): GooglePreRegisterListener? = googlePreRegisterListener

    fun getFirebaseCallback(): HWFirebaseCallback = firebaseCallback ?: DefaultFirebaseCallback()

    /**
     * The default hands the code and message to logMessage, which has no effect.
     */
    fun getBindFailedListener(): BindFailedListener =
        bindFailedListener ?: BindFailedListener { code, debugMessage ->
            logMessage(code, debugMessage)
        }

    fun getNetworkConnectListener(): NetworkConnectListener? = networkConnectListener

    /**
     * Login trace events go to logLoginEvent and are dropped.
     */
    fun getLoginEventTraceListener(): LoginEventTraceListener =
        loginEventTraceListener ?: LoginEventTraceListener { event, detail ->
            logLoginEvent(event, detail)
        }

    /**
     * Uses the SwitchLoginEvent alias, which keeps this event type apart from the login trace one;
     * events are dropped by logSwitchAccountEvent.
     */
    fun getSwitchAccountEventTraceListener(): SwitchAccountEventTraceListener =
        switchAccountEventTraceListener ?: SwitchAccountEventTraceListener { event, detail ->
            logSwitchAccountEvent(event, detail)
        }

    /**
     * Setters overwrite any earlier value without a check; those taking a non-null parameter, like
     * this one, cannot bring back the default once set.
     */
    fun setCustomerServiceCallback(callback: CustomerServiceCallback) {
        customerServiceCallback = callback
    }

    fun setPaymentCallback(callback: QGPaymentCallback) {
        paymentCallback = callback
    }

    fun setGooglePurchaseCallback(callback: GooglePurchaseCallback) {
        googlePurchaseCallback = callback
    }

    /**
     * Passing null clears the stored callback, so getSdkCallback again returns a new
     * DefaultSdkCallback; setSwitchAccountListener, setBindFailedListener,
     * setNetworkConnectListener and setSwitchAccountEventTraceListener also accept null.
     */
    fun setSdkCallback(callback: SDKCallback?) {
        sdkCallback = callback
    }

    fun setUserBindCallback(callback: QGUserBindCallback) {
        userBindCallback = callback
    }

    fun setSwitchAccountListener(listener: SwitchAccountListener?) {
        switchAccountListener = listener
    }

    fun setCheckThirdLoginListener(callback: CheckThirdLoginListener) {
        checkThirdLoginListener = callback
    }

    fun setGooglePreRegisterListener(callback: GooglePreRegisterListener) {
        googlePreRegisterListener = callback
    }

    fun setFirebaseCallback(callback: HWFirebaseCallback) {
        firebaseCallback = callback
    }

    fun setBindFailedListener(listener: BindFailedListener?) {
        bindFailedListener = listener
    }

    fun setNetworkConnectListener(listener: NetworkConnectListener?) {
        networkConnectListener = listener
    }

    fun setLoginEventTraceListener(listener: LoginEventTraceListener) {
        loginEventTraceListener = listener
    }

    fun setSwitchAccountEventTraceListener(listener: SwitchAccountEventTraceListener?) {
        switchAccountEventTraceListener = listener
    }

    /**
     * Each override returns Unit and ignores its arguments; the internal constructor limits
     * creation to this module, where getSdkCallback makes one.
     */
    class DefaultSdkCallback internal constructor() : SDKCallback {
        override fun onLoginFinished(data: QGUserData?, holder: QGUserHolder?) = Unit

        override fun onLogout() = Unit

        override fun onInitFinished(success: Boolean, message: String) = Unit

        override fun onGooglePlaySub(productId: String?, purchaseToken: String?, isAutoRenewing: Boolean, isCanceled: Boolean) = Unit
    }

    /**
     * Used by getPaymentCallback; success, failure and cancel are all ignored.
     */
    class DefaultPaymentCallback internal constructor() : QGPaymentCallback {
        override fun onPaySuccess(order_id: String?, channel_order_id: String?, productId: String?, extraData: String?) = Unit

        override fun onPayFailed(order_id: String?, channel_order_id: String?, extraData: String?) = Unit

        override fun onPayCancel(order_id: String?, channel_order_id: String?, extraData: String?) = Unit
    }

    /**
     * Returned by getSwitchAccountListener when none is set; every outcome is ignored.
     */
    class DefaultSwitchAccountListener internal constructor() : SwitchAccountListener {
        override fun onSwitchSuccess(userData: QGUserData) = Unit

        override fun onSwitchFailure(errorCode: Int, message: String) = Unit

        override fun onSwitchCancelled() = Unit
    }

    /**
     * Firebase messages and tokens given to this default are discarded.
     */
    class DefaultFirebaseCallback internal constructor() : HWFirebaseCallback {
        override fun onMessageReceived(message: RemoteMessage?) = Unit

        override fun onGetToken(success: Boolean, token: String?) = Unit

        override fun onNewToken(token: String?) = Unit
    }

    /**
     * These helpers return Unit without reading their arguments; the default lambdas above route
     * through them.
     */
    private fun noopCustomerService() = Unit

    private fun logPurchase(productId: String?, orderId: String?, isSub: Boolean, purchase: Purchase?) = Unit

    private fun logMessage(code: Int, message: String?) = Unit

    private fun logLoginEvent(event: LoginEvent?, detail: String?) = Unit

    private fun logSwitchAccountEvent(event: SwitchLoginEvent?, detail: String?) = Unit
}
