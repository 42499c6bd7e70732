/*
 * Gathers the SDK's public calls in one singleton reached through getInstance. The lifecycle hooks
 * keep QGSdk's current activity up to date, init registers the SDKCallback and asks the server for
 * the product's setup, and the login, logout, payment, share, bind and tracking calls hand on to
 * AccountApi, the billing helper and the analytics libraries. Results come back through callbacks
 * held in SdkCallbackRegistry, so their setters and init must run before the calls that report
 * through them. appContext is set in onCreate, which init calls, and every method that reads it
 * needs one of them first.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustEvent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsParams
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.facebook.share.Sharer
import com.facebook.share.model.ShareContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.priretia.AccountApi
import com.priretia.AccountManager
import com.priretia.ActionEvent
import com.priretia.AdMobInitializer
import com.priretia.AgreementStore
import com.priretia.ApiError
import com.priretia.AppLovinInit
import com.priretia.AppsFlyerHelper
import com.priretia.BillingHelper
import com.priretia.ConfigReader
import com.priretia.DataManager
import com.priretia.FloatWindow
import com.priretia.HttpCallback
import com.priretia.IronSourceManager
import com.priretia.LoginConfigHolder
import com.priretia.ReviewHelper
import com.priretia.SdkCallbackRegistry
import com.priretia.ShareHelper
import com.priretia.SidePattern
import com.priretia.SingularInitializer
import com.priretia.ThinkingDataInit
import com.priretia.ThirdLoginHelper
import com.priretia.ThirdPartySdkInit
import com.priretia.TikTokEventTracker
import com.priretia.ToastUtil
import com.qk.unity.SDKUtils
import com.sdk.common.EventDispatcher
import com.tapsdk.tapdb.TapDB
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.bean.QGRoleInfo
import com.torrora.android.sdk.bean.QGUserBindInfo
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.firebase.HWFirebaseManager
import com.torrora.android.sdk.listener.CallBackListener
import com.torrora.android.sdk.listener.LoginEventTraceListener
import com.torrora.android.sdk.listener.QueryGoogleSkuListener
import com.torrora.android.sdk.login.LoginActivity
import com.torrora.android.sdk.login.PpidLoginHandler
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.refund.RefundRePayActivity
import com.torrora.android.sdk.user.activity.UserCenterActivity
import java.math.BigDecimal
import java.util.Currency
import java.util.UUID
import org.json.JSONObject

/**
 * The SDK's public entry point: the Unity proxy and the game call everything through here.
 */
class QuickGameManager private constructor() {

    /**
     * Registered by init; onLoginFinished gets a null user for every state code except 1.
     */
    interface SDKCallback {
        fun onLoginFinished(data: QGUserData?, holder: QGUserHolder?)
        fun onLogout()
        fun onInitFinished(success: Boolean, message: String)
        fun onGooglePlaySub(productId: String?, purchaseToken: String?, isAutoRenewing: Boolean, isCanceled: Boolean)
    }

    /**
     * order_id is the SDK's order id, null when the order could not be created; channel_order_id
     * is the game's productOrderId.
     */
    interface QGPaymentCallback {
        fun onPaySuccess(order_id: String?, channel_order_id: String?, productId: String?, extraData: String?)
        fun onPayFailed(order_id: String?, channel_order_id: String?, extraData: String?)
        fun onPayCancel(order_id: String?, channel_order_id: String?, extraData: String?)
    }

    /**
     * Every event has an empty default, so a game overrides only what it needs; bindUser reports
     * through onBindInfoChanged.
     */
    open class QGUserBindCallback {
        open fun onBindInfoChanged(uid: String?, isBindSuc: Boolean, bindInfo: QGUserBindInfo?) {}
        open fun onexitUserCenter() {}
    }

    fun interface CustomerServiceCallback {
        fun onCustomerServiceClicked()
    }

    /** The application context, kept from onCreate and init. */
    internal lateinit var appContext: Context
        private set

    /** The game's settings from setSdkConfig, null until it is called. */
    var sdkConfig: SDKConfig? = null
        private set

    /**
     * init calls this too; reading appContext before either has run throws
     * UninitializedPropertyAccessException.
     */
    fun onCreate(activity: Activity) {
        appContext = activity.applicationContext
        QGSdk.instance.currentActivity = activity
    }

    fun onStart(activity: Activity) {
        QGSdk.instance.currentActivity = activity
    }

    /**
     * onStart and onResume both mark the activity as current, so the one in front wins after a
     * switch; the resume also reaches IronSourceManager, matched by onPause.
     */
    fun onResume(activity: Activity) {
        QGSdk.instance.currentActivity = activity
        IronSourceManager.onActivityResume(activity)
    }

    fun onPause(activity: Activity) = IronSourceManager.onActivityPause(activity)

    fun onStop(activity: Activity) = Unit

    /**
     * Clears only when this is still the current one, so destroying a background activity after
     * another has resumed keeps the newer one.
     */
    fun onDestroy(activity: Activity) {
        if (QGSdk.instance.currentActivity === activity) QGSdk.instance.currentActivity = null
    }

    /**
     * Only Facebook share results are handled, so the game must forward its activity results here
     * for share callbacks to fire.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = onShareActivityResult(requestCode, resultCode, data)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) = Unit

    /**
     * Inits the SDK against the server for [productCode]; [callback] gets the result and, from then
     * on, every login and logout. Third-party SDKs configured in the manifest start at once, those
     * configured by the server once its answer is in.
     */
    fun init(activity: Activity, productCode: String, callback: SDKCallback) {
        // Sets appContext first, since the initializers below read it.
        onCreate(activity)
        // Registered before the server call, so onInitFinished and every later login and logout
        // can reach it.
        SdkCallbackRegistry.setSdkCallback(callback)
        DataManager.productCode = productCode
        // The same id on each run: read from preferences or made once, as getDeviceId does.
        DataManager.deviceId = getDeviceId(activity)
        // QGSdk stores a null channel as an empty string.
        QGSdk.instance.channel = ConfigReader.getMetaData(activity, "QKChannelId")
        HWFirebaseManager.getInstance().init(appContext)
        AppLovinInit.init(appContext)
        AdMobInitializer.init(appContext)
        SingularInitializer.init(activity)
        ThinkingDataInit.init(appContext)
        IronSourceManager.init(appContext)
        TikTokEventTracker.init(activity)
        AccountApi.init(object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Marks init as done; the server-configured SDKs below start only after this
                // answer has filled initData.
                DataManager.setInitSuccess(true)
                val types = DataManager.initData.loginTypes
                // PPID products log in through PPID instead of email.
                if (types.contains("20")) PpidLoginHandler.applyParams(mapOf("loginTypesList" to types))
                ThirdPartySdkInit.initAnalyticsAndSupport(appContext)
                ThirdPartySdkInit.initAdjust(appContext)
                // Called only after the server setup is applied, so the game can start a login
                // from here.
                callback.onInitFinished(true, "")
            }

            // On failure none of the server-configured SDKs start, and the game gets the server's
            // error message.
            override fun onFailed(error: ApiError) = callback.onInitFinished(false, error.errorMessage)
        })
    }

    fun setSdkConfig(config: SDKConfig) {
        sdkConfig = config
    }

    fun setCustomerServiceCallback(callback: CustomerServiceCallback) = SdkCallbackRegistry.setCustomerServiceCallback(callback)

    fun setPaymentCallback(callback: QGPaymentCallback) = SdkCallbackRegistry.setPaymentCallback(callback)

    fun setUserBindCallback(callback: QGUserBindCallback) = SdkCallbackRegistry.setUserBindCallback(callback)

    fun setLoginEventTraceListener(listener: LoginEventTraceListener) = SdkCallbackRegistry.setLoginEventTraceListener(listener)

    /** The logged-in player, null before login. */
    fun getUser(): QGUserData? = DataManager.buildQGUserData()

    /** An id made once per install and kept in the SDK's preferences. */
    fun getDeviceId(context: Context): String {
        val saved = AgreementStore.getString(context, "gs_common_prefs", "device_id", "")
        // A saved id is returned as is; otherwise a new random UUID is written back, so later
        // calls and runs return the same one.
        if (saved.isNotEmpty()) return saved
        return UUID.randomUUID().toString().also { AgreementStore.save(context, "gs_common_prefs", "device_id", it) }
    }

    fun getChannelId(): String = QGSdk.instance.channel

    /** The player's country as the server's init answered it (empty before init). */
    fun getCountryInfo(): Map<String, Any> = DataManager.initData.countryInfo ?: emptyMap()

    /** Keeps [roleInfo] as the session's role and reports it to the server. */
    fun submitRoleInfo(roleInfo: QGRoleInfo) {
        // Kept in DataManager before the report is sent.
        DataManager.roleInfo = roleInfo
        roleInfo.run { AccountApi.updateRoleInfo(roleId, roleName, roleLevel, serverId, serverName, vipLevel, null) }
    }

    /** Tells the server a single-player game has delivered the goods of [orderNo]. */
    fun singleGameOrderFinish(orderNo: String) = AccountApi.singleGameOrderFinish(orderNo)

    /** Ends the session on the server, signs out of the third-party account and tells the game. */
    fun logout(activity: Activity) {
        // endSession follows right away; this server call takes no callback to wait on.
        AccountApi.logout()
        endSession(activity)
    }

    /** Deletes the logged-in account on the server, then ends the session. */
    fun UserTrashNoUI(activity: Activity) {
        // Only a successful delete ends the session; on failure the message is logged and the
        // player stays logged in.
        AccountApi.deleteAccount(object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) = endSession(activity)
            override fun onFailed(error: ApiError) {
                Log.w("GSQuickGameManager", "UserTrashNoUI: ${error.errorMessage}")
            }
        })
    }

    /** Clears the session, closes every SDK screen ("action.logout") and calls SDKCallback.onLogout. */
    private fun endSession(activity: Activity) {
        // Reads the player's open type before clearUserData below wipes the session; with no user
        // it passes an empty type.
        ThirdLoginHelper.logout(activity, getUser()?.openType ?: "")
        TikTokEventTracker.logout()
        DataManager.clearUserData()
        EventDispatcher.getDefault().post(ActionEvent("action.logout"))
        // The game hears onLogout last, after the local state and the SDK screens are gone.
        SdkCallbackRegistry.getSdkCallback().onLogout()
    }

    /** Before init has succeeded no login runs: the game hears a failure. */
    private fun loginReady(): Boolean = AccountManager.isInitSuccess().also {
        // State code 3 with this message reaches onLoginFinished with a null user, since only code
        // 1 builds one.
        if (!it) QGSdk.getInstance().loginFinishNotifyGame(QGUserHolder(3, "init not success"))
    }

    /** Opens the login screen. */
    fun login(activity: Activity) {
        // With no open type the full login screen opens; googleLogin and facebookLogin pass one
        // instead.
        if (loginReady()) LoginActivity.start(activity)
    }

    /**
     * Guest login with no screen: this device's guest account. An invite code it still needs is asked
     * on the login screen. [showTips] toasts a failure.
     */
    fun freeLogin(activity: Activity, showTips: Boolean) {
        // loginReady has already reported the failure to the game.
        if (!loginReady()) return
        AccountApi.guestLogin(object : HttpCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Checked in order: a needed invite code, then pending refund info, and only with
                // neither is the game told of success here.
                if (AccountManager.userData?.needInviteCode == true) LoginActivity.start(activity, "after")
                else if (!AccountManager.getRefundInfo().isNullOrEmpty()) RefundRePayActivity.start(activity)
                else QGSdk.getInstance().loginFinishNotifyGame(QGUserHolder(1, "success"))
            }

            override fun onFailed(error: ApiError) {
                // showTips governs only the toast; the game hears the failure either way.
                if (showTips) ToastUtil.show(activity, error.errorMessage)
                QGSdk.getInstance().loginFinishNotifyGame(QGUserHolder(3, error.errorMessage))
            }
        })
    }

    /** Google sign-in with no login screen. */
    fun googleLogin(activity: Activity) {
        // Open type "8", the same one LoginAnalytics reports for Google.
        if (loginReady()) LoginActivity.start(activity, "8")
    }

    /** Facebook sign-in with no login screen. */
    fun facebookLogin(activity: Activity) {
        // Open type "6", the same one LoginAnalytics reports for Facebook.
        if (loginReady()) LoginActivity.start(activity, "6")
    }

    /** Opens the user center; before init it only logs. */
    fun enterUserCenter(activity: Activity?) = PpidLoginHandler.openUserCenter(activity)

    /** Shows the account deletion dialog over the user center; without a logged-in user it only logs. */
    fun UserTrash(activity: Activity?) {
        if (activity == null || AccountManager.userData == null) {
            Log.w("GSQuickGameManager", "UserTrash: no logged-in user")
            return
        }
        UserCenterActivity.launch(activity, true)
    }

    /**
     * One tag for showFloatView and closeFloatView, so the close finds the float the show made.
     */
    internal val floatTag = "gs_float"

    /** Shows the SDK's float button in [activity]; a tap opens the user-center menu or the user center. */
    fun showFloatView(activity: Activity) {
        // Gravity START|TOP with offsets 0 and heightPixels / 4 places the button on the left
        // edge, e.g. 600 pixels down on a display 2400 pixels tall.
        FloatWindow.create(activity).setTag(floatTag).setDragEnable(true)
            .setGravityOffset(Gravity.START or Gravity.TOP, 0,
                activity.resources.displayMetrics.heightPixels / 4)
            .setSidePattern(SidePattern.RESULT_HORIZONTAL)
            .setLayout(R.layout.gs_float_view) { v ->
                v.findViewById<View>(R.id.gs_float_button).setOnClickListener {
                    // Read at each tap, so the product setting from init applies even if it
                    // arrives after the float was shown.
                    if (LoginConfigHolder.getInstance().showMenu) PpidLoginHandler.showUserCenterMenu(activity)
                    else PpidLoginHandler.openUserCenter(activity)
                }
            }.show()
    }

    /** Takes the float button away after its exit animation. */
    fun closeFloatView(activity: Activity) = FloatWindow.dismissForced(floatTag, false)

    /**
     * The server creates the order, Play sells its goods under the uid and order id, and the server
     * verifies the purchase before it is consumed (one-time) or acknowledged (subscription).
     * [callback] gets (SDK order id, the game's order no, product id, extras).
     */
    fun pay(activity: Activity, orderInfo: QGOrderInfo, roleInfo: QGRoleInfo?, callback: QGPaymentCallback?) {
        // An explicit callback wins; otherwise the one from setPaymentCallback is used.
        val cb = callback ?: SdkCallbackRegistry.getPaymentCallback()
        val goodsId = orderInfo.goodsId ?: ""
        // The game's order no and extras are echoed back unchanged in every result.
        val (no, extra) = orderInfo.productOrderId to orderInfo.extrasParams
        // sub also sets the lookup flag below and, after verification, whether onGooglePlaySub is
        // called.
        val sub = orderInfo.skuType == BillingClient.ProductType.SUBS
        AccountApi.createOrder(orderInfo, roleInfo, object : HttpCallback<JSONObject> {
            // No order exists yet, so the SDK order id is null.
            override fun onFailed(error: ApiError) = cb.onPayFailed(null, no, extra)
            override fun onSuccess(result: JSONObject) {
                // Taken from data.orderId of the reply; a missing data object or field gives an
                // empty id.
                val orderId = result.optJSONObject("data")?.optString("orderId") ?: ""
                // A new helper for each payment; verifyPurchase uses the same one to consume or
                // acknowledge.
                val helper = BillingHelper()
                val paid = object : BillingHelper.PaymentResultCallback {
                    override fun onSuccess(purchase: Purchase) = verifyPurchase(activity, helper, orderInfo, orderId, purchase, sub, cb)
                    override fun onFailure(msg: String) = cb.onPayFailed(orderId, no, extra)
                    override fun onCancel() = cb.onPayCancel(orderId, no, extra)
                }
                // Steps run in order: connect, look up the product, then launch the purchase flow;
                // a failure at any step ends in onPayFailed.
                helper.startConnection(activity, object : BillingHelper.ConnectCallback {
                    override fun onConnectFailed(msg: String) = paid.onFailure(msg)
                    override fun onConnectSuccess() = helper.querySkuDetails(goodsId, !sub) { ok, _, msg ->
                        if (ok) helper.launchBillingFlow(activity, goodsId, AccountManager.userData?.uid ?: "", orderId, paid)
                        else paid.onFailure(msg)
                    }
                })
            }
        })
    }

    /**
     * The server must accept the purchase before it is consumed or acknowledged and before the
     * game is told; a rejected verification reports failure and leaves the purchase untouched.
     */
    private fun verifyPurchase(
        activity: Activity, helper: BillingHelper, order: QGOrderInfo, orderId: String, purchase: Purchase,
        sub: Boolean, cb: QGPaymentCallback
    ) {
        // The first product of the purchase is the id given to the trackers and the game.
        val productId = purchase.products[0]
        AccountApi.verifyPurchase(orderId, purchase, object : HttpCallback<JSONObject> {
            override fun onFailed(error: ApiError) = cb.onPayFailed(orderId, order.productOrderId, order.extrasParams)
            override fun onSuccess(result: JSONObject) {
                // Its outcome is only logged; the success reported below does not depend on it.
                helper.processPurchase(activity, purchase) { ok, msg -> Log.d("GSQuickGameManager", "consume/acknowledge $ok $msg") }
                AppsFlyerHelper.getInstance().logPurchase(activity, productId, orderId, order.amount, order.suggestCurrency)
                SdkCallbackRegistry.getGooglePurchaseCallback().onPurchase(productId, orderId, sub, purchase)
                cb.onPaySuccess(orderId, order.productOrderId, productId, order.extrasParams)
                // Subscriptions also reach SDKCallback.onGooglePlaySub, with isCanceled false.
                if (sub) SdkCallbackRegistry.getSdkCallback().onGooglePlaySub(productId, purchase.purchaseToken, purchase.isAutoRenewing, false)
            }
        })
    }

    /** Play's details of the one-time products [ids]; the listener gets null when Play can't be reached. */
    fun queryGoogleSku(ids: List<String>, listener: QueryGoogleSkuListener) {
        // A client of its own, apart from BillingHelper; it only reads details, so purchase
        // updates on it are ignored.
        val client = BillingClient.newBuilder(appContext).setListener { _, _ -> }.enablePendingPurchases().build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() = Unit
            override fun onBillingSetupFinished(result: BillingResult) {
                // Any setup code other than OK hands null to the listener.
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return listener.onResult(null)
                val params = SkuDetailsParams.newBuilder().setSkusList(ids).setType(BillingClient.ProductType.INAPP).build()
                // The connection is closed before the listener gets the list.
                client.querySkuDetailsAsync(params) { _, list -> client.endConnection(); listener.onResult(list) }
            }
        })
    }

    /**
     * One manager for every share dialog, so onShareActivityResult can route any share result to
     * the callback registered with it.
     */
    private val shareCallbacks = CallbackManager.Factory.create()

    /** Facebook's share results, handed on from onActivityResult. */
    internal fun onShareActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        shareCallbacks.onActivityResult(requestCode, resultCode, data)

    private fun facebookShare(activity: Activity, content: ShareContent, callback: FacebookCallback<Sharer.Result>?) {
        val dialog = ShareDialog(activity)
        // Without a callback the dialog still shows, but its result goes nowhere.
        if (callback != null) dialog.registerCallback(shareCallbacks, callback)
        dialog.show(content)
    }

    /** Posts the game's store page, with the sharing role as the install referrer. */
    fun callFacebookSharePost(activity: Activity, serverId: String?, roleId: String?) {
        // appendQueryParameter encodes the referrer as one value: serverId 1 and roleId 2 give
        // referrer=serverId%3D1%26roleId%3D2, and a null id appears as the text null.
        val url = Uri.parse("https://play.google.com/store/apps/details").buildUpon()
            .appendQueryParameter("id", activity.packageName)
            .appendQueryParameter("referrer", "serverId=$serverId&roleId=$roleId").build()
        // Passes no callback, so this share's result isn't reported.
        facebookShare(activity, ShareLinkContent.Builder().setContentUrl(url).build(), null)
    }

    fun facebookSharePost(activity: Activity, url: String, callback: FacebookCallback<Sharer.Result>?) =
        facebookShare(activity, ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build(), callback)

    fun facebookShareBitmap(activity: Activity, bitmap: Bitmap, callback: FacebookCallback<Sharer.Result>?) =
        facebookShare(activity, SharePhotoContent.Builder().addPhoto(SharePhoto.Builder().setBitmap(bitmap).build()).build(), callback)

    fun shareToTikTok(activity: Activity, path: String) = ShareHelper.shareImageWithFeedback(activity, path)

    fun shareToTikTok(activity: Activity, paths: List<String>) = ShareHelper.shareImages(activity, paths)

    fun shareVideoToTiktok(activity: Activity, path: String) = ShareHelper.shareVideo(activity, path)

    fun shareToInstagram(activity: Activity, path: String) = ShareHelper.shareImage(activity, path)

    /**
     * Binds a provider's account to the logged-in user. [info] is JSON: openType, userOpenId and
     * optionally otherAccountName, access_token, appToken. The bind callback gets the bind info.
     */
    fun bindUser(info: String) {
        // info must be JSON, or the JSONObject constructor throws JSONException; optString gives
        // "" for any missing key.
        val o = JSONObject(info)
        val cb = SdkCallbackRegistry.getUserBindCallback()
        AccountApi.bindOtherAccount(o.optString("openType"), o.optString("userOpenId"), o.optString("otherAccountName"),
            o.optString("access_token"), o.optString("appToken"), object : HttpCallback<JSONObject> {
                // Both outcomes rebuild the bind info from DataManager, so the callback gets the
                // current state, with isBindSuc telling which outcome it was.
                override fun onSuccess(result: JSONObject) = cb.onBindInfoChanged(DataManager.userData?.uid, true, DataManager.buildUserBindInfo())
                override fun onFailed(error: ApiError) = cb.onBindInfoChanged(DataManager.userData?.uid, false, DataManager.buildUserBindInfo())
            })
    }

    fun openReview(activity: Activity, listener: CallBackListener?) = ReviewHelper.requestReview(activity, listener)

    /**
     * A getter, so each call makes a new logger from appContext.
     */
    private val fbLogger get() = AppEventsLogger.newLogger(appContext)

    fun logEvent(name: String, value: Double, params: Bundle?) = fbLogger.logEvent(name, value, params)

    fun logInitiateCheckoutEvent(
        content: String?, contentId: String?, contentType: String?, numItems: Int, paymentInfoAvailable: Boolean,
        currency: String?, value: Double
    ) {
        val params = Bundle().apply {
            putString(AppEventsConstants.EVENT_PARAM_CONTENT, content)
            putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId)
            putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType)
            putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems)
            // The flag is sent as the integer 1 or 0.
            putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, if (paymentInfoAvailable) 1 else 0)
            putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
        }
        fbLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, value, params)
    }

    /**
     * currency must be an ISO 4217 code, or Currency.getInstance throws IllegalArgumentException.
     */
    fun logFbPurchase(value: Double, currency: String, params: Bundle?) =
        fbLogger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currency), params)

    fun appsFlyerEvent(name: String?, values: Map<String, Any?>?) = AppsFlyerHelper.getInstance().logEvent(appContext, name, values)

    fun getAppsFlyerId(context: Context): String? = AppsFlyerHelper.getInstance().getAppsFlyerId(context)

    /**
     * Adds every entry of params as a callback parameter; a null map adds none.
     */
    private fun adjustEvent(token: String?, params: Map<String, String>?) =
        AdjustEvent(token).apply { params?.forEach { (k, v) -> addCallbackParameter(k, v) } }

    fun trackAdjustEvent(token: String?) = trackAdjustEvent(token, null)

    fun trackAdjustEvent(token: String?, params: Map<String, String>?) = Adjust.trackEvent(adjustEvent(token, params))

    /** [params] is the callback parameters' JSON text. */
    fun trackAdjustEvent(token: String?, currency: String?, revenue: Double, params: String?) =
        trackAdjustEvent(token, currency, revenue, null, SDKUtils.jsonStr2StringMap(params))

    /**
     * Adds revenue and orderId to the event; the overload taking JSON text passes a null orderId.
     */
    fun trackAdjustEvent(token: String?, currency: String?, revenue: Double, orderId: String?, params: Map<String, String>?) =
        Adjust.trackEvent(adjustEvent(token, params).apply { setRevenue(revenue, currency); this.orderId = orderId })

    /**
     * Fills each ad revenue field from the arguments, then adds the callback parameters.
     */
    fun trackAdjustAdRevenue(
        source: String?, revenue: Double, currency: String?, impressions: Int, network: String?, unit: String?,
        placement: String?, params: Map<String, String>?
    ) = Adjust.trackAdRevenue(AdjustAdRevenue(source).apply {
        setRevenue(revenue, currency)
        adImpressionsCount = impressions
        adRevenueNetwork = network
        adRevenueUnit = unit
        adRevenuePlacement = placement
        params?.forEach { (k, v) -> addCallbackParameter(k, v) }
    })

    /**
     * Each tapDB method hands its arguments straight to TapDB.
     */
    fun tapDBTrackEvent(name: String?, properties: JSONObject?) = TapDB.trackEvent(name, properties)

    fun tapDBRegisterStaticProperties(properties: JSONObject) = TapDB.registerStaticProperties(properties)

    fun tapDBUnregisterStaticProperty(name: String?) = TapDB.unregisterStaticProperty(name)

    fun tapDBClearStaticProperties() = TapDB.clearStaticProperties()

    fun tapDBDeviceInitialize(properties: JSONObject) = TapDB.deviceInitialize(properties)

    fun tapDBDeviceUpdate(properties: JSONObject) = TapDB.deviceUpdate(properties)

    fun tapDBDeviceAdd(properties: JSONObject) = TapDB.deviceAdd(properties)

    fun tapDBUserInitialize(properties: JSONObject) = TapDB.userInitialize(properties)

    fun tapDBUserUpdate(properties: JSONObject) = TapDB.userUpdate(properties)

    fun tapDBUserAdd(properties: JSONObject) = TapDB.userAdd(properties)

    /**
     * The only instance, since the constructor is private.
     */
    companion object {
        private val instance = QuickGameManager()

        @JvmStatic
        fun getInstance(): QuickGameManager = instance
    }
}
