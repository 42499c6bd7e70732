/*
 * Connects a Unity game to the QuickGameManager SDK and several attribution, analytics and sharing
 * libraries from inside the Unity player activity. The public request methods are the entry points
 * for the game side. Most of them pack their arguments into a Message for mHandler, whose
 * handleMessage then makes the matching SDK call on the main thread; tracking and query requests
 * call the SDK directly. Results come back through SDK callbacks and the inner listener classes,
 * which hand them to callUnityFunc and UnitySendMessage on the object named by
 * setUnityGameObjectName. doInit must run after onCreate has assigned sdk. An init result that
 * arrives before the object name is known is held in initState and mInitMsg, then replayed when
 * the name is set.
 */
package com.qk.unity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnAdidReadListener;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.torrora.android.sdk.AppsFlyerManager;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.SDKConfig;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserBindInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.firebase.HWFirebaseManager;
import com.torrora.android.sdk.listener.CallBackListener;
import com.torrora.android.sdk.listener.LoginEventTraceListener;
import com.torrora.android.sdk.listener.QueryGoogleSkuListener;
import com.torrora.android.sdk.model.QGUserHolder;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Handler.Callback lets mHandler hand every posted request back to handleMessage on
 * this activity.
 */
public class QuickUnityPlayerProxyActivity extends UnityPlayerActivity implements Handler.Callback {
    private static final String TAG = "QGUnityProxyImp";

    /**
     * Request codes for mHandler are grouped by hundreds: 1 to 8 for account, login, pay and role
     * requests, 101 to 103 for specific login channels, 201 to 209 for sharing, the float view and
     * binding, and 301 to 302 for chat and review. Each value must stay distinct, because
     * handleMessage switches on msg.what alone.
     */
    private static final int MSG_LOGIN = 1, MSG_LOGOUT = 2, MSG_PAY = 3, MSG_ROLEINFO = 4, MSG_SHARE = 5, MSG_USERCENTER = 6,
            MSG_USER_REMOVE = 7, MSG_USER_REMOVE_NOUI = 8;
    private static final int MSG_FREE_LOGIN = 101, MSG_GOOGLE_LOGIN = 102, MSG_FACEBOOK_LOGIN = 103;
    private static final int MSG_SHARE_URL = 201, MSG_SHARE_IMG = 202, MSG_SHOW_FLOAT = 203, MSG_CLOSE_FLOAT = 204,
            MSG_SHARE_TIKTOK = 205, MSG_SHARE_TIKTOK_IMAGES = 206, MSG_SHARE_TIKTOK_VIDEO = 207,
            MSG_SHARE_INS = 208, MSG_BIND_USER = 209;
    private static final int MSG_GO_CHAT = 301, MSG_GOOGLE_REVIEW = 302;
    /**
     * Name of the Unity object that receives callbacks. While it is empty, callUnityFunc drops
     * every message, and only init results are kept for later.
     */
    private String gameObjectName;

    /**
     * Registered with the SDK in onCreate and passed again to each pay call, so this one instance
     * receives the payment outcomes.
     */
    private SamplePaymentCallback paymentCallback;
    /**
     * Set by probing the class path in onCreate. requestCustomInit and requestGoChatActivity
     * return early while it is false.
     */
    private boolean haveCustomServiceSDK;

    /**
     * Taken from the SDK singleton in onCreate. The lifecycle overrides and most requests
     * dereference it, so it must not be used before onCreate.
     */
    private QuickGameManager sdk;           // QG SDK
    /**
     * Holds an init result that arrived before gameObjectName was known. It is INIT_SUCCESS or
     * INIT_FAILED until setUnityGameObjectName replays it and resets it to INIT_DEFAULT.
     */
    private int initState = INIT_DEFAULT;
    private static final int INIT_DEFAULT = 0, INIT_FAILED = -1, INIT_SUCCESS = 1;
    /**
     * Failure reason saved together with INIT_FAILED, and sent as the msg field of the replayed
     * onInitFailed.
     */
    private String mInitMsg = "";

    /**
     * Set to the user data of the most recent successful login in onLoginFinished.
     */
    private QGUserData mUserData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // sdk must be assigned before sdkConfig runs, because sdkConfig calls setSdkConfig and
        // setLoginEventTraceListener on it.
        sdk = QuickGameManager.getInstance();
        sdk.onCreate(this);
        sdkConfig();
        try {
            // Loading the class by name detects whether the customer service plugin is packaged. A
            // ClassNotFoundException lands in the catch and leaves the flag false.
            Class.forName("com.qk.plugin.customservice.QKCustomService");
            haveCustomServiceSDK = true;

            sdk.setCustomerServiceCallback(new QuickGameManager.CustomerServiceCallback() {
                @Override
                public void onCustomerServiceClicked() {
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "haveCustomService " + haveCustomServiceSDK);
            haveCustomServiceSDK = false;
        }
        // The same callback object is kept in paymentCallback so that handleMessage can pass it to
        // pay.
        paymentCallback = new SamplePaymentCallback();
        sdk.setPaymentCallback(paymentCallback);
    }

    /**
     * Each lifecycle and result override from here to onActivityResult hands the event to the SDK
     * before calling the Unity superclass.
     */
    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        sdk.onStart(this);
        super.onResume();
        onWindowFocusChanged(true);
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        sdk.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        sdk.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        sdk.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        sdk.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        sdk.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads manifest meta-data to turn on AppsFlyer debug logging and extra purchase events, then
     * installs the login trace listener. It is called once from onCreate, before doInit can start
     * init.
     */
    private void sdkConfig() {
        if (SDKUtils.getBooleanMetaData(this, "AF_DEBUG")) {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        Log.d(TAG, "doInit");
        // The extra purchase event config is built only when AF_Purchase_MORE has a non-empty
        // value; otherwise setSdkConfig is not called.
        if (!TextUtils.isEmpty(SDKUtils.getMetaData(this, "AF_Purchase_MORE"))) {
            sdk.setSdkConfig(new SDKConfig.Builder()
                    .setMoreAppsFlyerPurchaseEvent(SDKUtils.getMetaData(this, "AF_Purchase_MORE"))
                    .build());
        }

        //设置登录打点监听
        sdk.setLoginEventTraceListener(new LoginEventTraceListener() {
            @Override
            public void onEvent(LoginEvent trace, String msg) {
                // Each login trace step goes to Unity as callLoginTraceEventToGame, carrying the
                // enum name and the message. Appending an empty string turns a null msg into the
                // text null, so the msg key is still written.
                Log.d(TAG, "LoginEventTrace=" + trace.name());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", trace.name());
                    jsonObject.put("msg", msg + "");
                } catch (Exception e) {

                }

                callUnityFunc("callLoginTraceEventToGame", jsonObject.toString());
            }
        });
    }

    /**
     * Starts SDK initialisation with the QKproductCode meta-data value minus its first two
     * characters; for example, ab1234 becomes 1234. If getMeta returns null, or a string shorter
     * than two characters such as its default 1, substring throws. The catch then resets the code
     * to an empty string, and init still runs with it. The outcome arrives in
     * SampleSDKCallback.onInitFinished.
     */
    public void doInit() {
        String productCode = "";
        try {
            productCode = getMeta(this, "QKproductCode");
            Log.d(TAG, "QKproductCode=" + productCode);
            productCode = productCode.substring(2);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "get ProductCode exception: " + e.getMessage());
            productCode = "";
        }
        Log.d(TAG, "productCode=" + productCode);
        // The conversion listener is installed before sdk.init, and only when DEV_KEY is set. Each
        // callback map is sent to Unity as a JSON object string, and each failure as its plain
        // error message.
        if (!TextUtils.isEmpty(SDKUtils.getMetaData(this, "DEV_KEY"))) {
            AppsFlyerManager.setConversionListener(new AppsFlyerConversionListener() {

                @Override
                public void onConversionDataSuccess(Map<String, Object> map) {
                    callUnityFunc("onConversionDataSuccess", new JSONObject(map).toString());
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    callUnityFunc("onConversionDataFail", errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {
                    callUnityFunc("onAppOpenAttribution", new JSONObject(map).toString());
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    callUnityFunc("onAttributionFailure", errorMessage);
                }
            });
        }
        // The SampleSDKCallback passed here implements the init, login, logout and Google Play
        // subscription callbacks that report back to Unity.
        sdk.init(this, productCode, new SampleSDKCallback());

        //设置用户绑定回调函数
        sdk.setUserBindCallback(new BindUnbindUserCallback());
    }

    public void requestLogin() {
        // The login and account requests below only post an empty message. The SDK call happens
        // later, in handleMessage, on the thread that owns mHandler, so these methods return as
        // soon as the message is queued.
        Log.d(TAG, "requestLogin");
        mHandler.sendEmptyMessage(MSG_LOGIN);
    }

    // 免登录
    public void requestFreeLogin() {
        Log.d(TAG, "requestFreeLogin");
        mHandler.sendEmptyMessage(MSG_FREE_LOGIN);
    }

    // Google登录
    public void requestGoogleLogin() {
        Log.d(TAG, "requestGoogleLogin");
        mHandler.sendEmptyMessage(MSG_GOOGLE_LOGIN);
    }

    // Facebook登录
    public void requestFacebookLogin() {
        Log.d(TAG, "requestFacebookLogin");
        mHandler.sendEmptyMessage(MSG_FACEBOOK_LOGIN);
    }

    public void requestLogout() {
        Log.d(TAG, "requestLogout");
        mHandler.sendEmptyMessage(MSG_LOGOUT);
    }


    public void requestUserTrash() {
        Log.d(TAG, "requestUserTrash");
        mHandler.sendEmptyMessage(MSG_USER_REMOVE);
    }

    public void requestUserTrashNoUI() {
        Log.d(TAG, "requestUserTrashNoUI");
        mHandler.sendEmptyMessage(MSG_USER_REMOVE_NOUI);
    }

    /**
     * Both ids travel in a HashMap under the keys serverId and roleId, which handleMessage reads
     * back for the Facebook share post.
     */
    public void requestShare(String zoneID, String playerID) {
        Log.d(TAG, "requestShare 1");
        Message msg = mHandler.obtainMessage(MSG_SHARE);
        HashMap<String, String> map = new HashMap<>();
        map.put("serverId", zoneID);
        map.put("roleId", playerID);
        msg.obj = map;
        msg.sendToTarget();
    }

    // Facebook分享链接
    public void requestShareUrl(String url, String hashTag) {
        // Only the url is posted. MSG_SHARE_URL shares it through Facebook, and a new
        // FacebookShareCallback reports the outcome to Unity.
        Log.d(TAG, "requestShareUrl");
        Message msg = mHandler.obtainMessage(MSG_SHARE_URL);
        msg.obj = url;
        msg.sendToTarget();
    }

    // Facebook分享图片
    public void requestShareImg(String uri, String hashTag) {
        // Decodes the image on the calling thread, then posts the Bitmap. The string is first
        // parsed as a Uri and read through the content resolver: ImageDecoder on API 28 and later,
        // MediaStore before that. If that throws IOException and the same string names an existing
        // file, it is decoded as a plain file path instead. A missing file or a null bitmap ends
        // the method with only a warning, and Unity then receives no share callback.
        Log.d(TAG, "requestShareImg " + uri);
        Bitmap bitmap;
        Uri parsedUri = Uri.parse(uri);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getContentResolver(), parsedUri));
            } else {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), parsedUri);
            }
        } catch (IOException e) {
            File imageFile = new File(uri);
            if (!imageFile.exists()) {
                Log.w(TAG, "requestShareImg IOException " + e.getMessage());
                return;
            }
            bitmap = BitmapFactory.decodeFile(uri);
        }

        // BitmapFactory.decodeFile returns null instead of throwing when it cannot decode the
        // file, so this check covers the file path fallback.
        if (bitmap == null) {
            Log.w(TAG, "requestShareImg error: file not exist");
            return;
        }
        Message msg = mHandler.obtainMessage(MSG_SHARE_IMG);
        msg.obj = bitmap;
        msg.sendToTarget();
    }

    // 进入个人中心
    public void requestUserCenter() {
        Log.d(TAG, "requestUserCenter");
        mHandler.sendEmptyMessage(MSG_USERCENTER);
    }

    public void requestShowFloat() {
        Log.d(TAG, "requestShowFloat");
        // sdk is assigned in onCreate, so this guard only skips calls that arrive before the
        // activity has been created.
        if (sdk == null) return;
        mHandler.sendEmptyMessage(MSG_SHOW_FLOAT);
    }


    public void requestCloseFloat() {
        Log.d(TAG, "requestCloseFloat");
        if (sdk == null) return;
        mHandler.sendEmptyMessage(MSG_CLOSE_FLOAT);
    }


    public void hideUserCenterLogout() {
    }

    public void hideAutoLoginWaiting() {
    }


    public String getUserId_2() {
        Log.d(TAG, "getUserId");
        // Returns an empty string when the SDK has no current user, and that user's uid otherwise.
        return QuickGameManager.getInstance().getUser()==null?"":QuickGameManager.getInstance().getUser().getUid();
    }

    // 获取设备ID
    public String requestGetDeviceId(){
        Log.d(TAG, "requestGetDeviceId");
        return QuickGameManager.getInstance().getDeviceId(this);
    }

    // app购买
    public void requestPay(String order_subject, String orderNo, String extraParams, String price, String productId,
            String skuType, String currencyCode, String callbackUrl,String roleId
            , String roleLevel,String roleName,String server,String vipLevel){
        // Builds the order and role objects on the calling thread and posts them together in one
        // map, under orderInfo and roleInfo. price must parse as a double, for example 1.99. An
        // empty or non-numeric price throws NumberFormatException here, before anything is posted.
        // Empty extraParams and callbackUrl are left unset, and an empty skuType falls back to
        // inapp.
        Log.d(TAG, "requestPay");
        // 构建商品信息对象
        QGOrderInfo orderInfo = new QGOrderInfo();
        orderInfo.setOrderSubject(order_subject);
        orderInfo.setProductOrderId(orderNo);
        orderInfo.setAmount(Double.parseDouble(price));
        orderInfo.setSuggestCurrency(currencyCode);

        orderInfo.setGoodsId(productId);
        if (!TextUtils.isEmpty(extraParams)) {
            orderInfo.setExtrasParams(extraParams);
        }
        if (!TextUtils.isEmpty(callbackUrl)) {
            orderInfo.setCallbackURL(callbackUrl);
        }
        if (TextUtils.isEmpty(skuType)) {
            orderInfo.setSkuType("inapp"); // inapp:一次性商品  subs:订阅
        } else {
            orderInfo.setSkuType(skuType); // inapp:一次性商品  subs:订阅
        }

        // 构建角色信息对象
        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setRoleName(roleName);
        roleInfo.setServerName(server);
        roleInfo.setVipLevel(vipLevel);

        // 调用支付
        Message msg = mHandler.obtainMessage(MSG_PAY);
        HashMap<String, Object> sendData = new HashMap<>();
        sendData.put("orderInfo", orderInfo);
        sendData.put("roleInfo", roleInfo);
        msg.obj = sendData;
        msg.sendToTarget();
    }


    // 修改角色信息
    public void requestUpdateRole(String serverName, String serverID, String roleName, String roleID,
                                  String vipStatus, String level){

        // Unlike the role built in requestPay, this one also carries serverID. handleMessage
        // passes it unchanged to submitRoleInfo.
        Log.d(TAG, "requestUpdateRole");
        // 构建角色信息对象
        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(roleID);
        roleInfo.setRoleLevel(level);
        roleInfo.setRoleName(roleName);
        roleInfo.setServerName(serverName);
        roleInfo.setVipLevel(vipStatus);
        roleInfo.setServerId(serverID);

        // 调用角色信息提交
        Message msg = mHandler.obtainMessage(MSG_ROLEINFO);
        msg.arg1 = 0;
        msg.obj = roleInfo;
        msg.sendToTarget();
    }


    // Facebook上报
    public void requestFacebookEvent(String name, double value, String content) {
        // The Facebook, AppsFlyer, Adjust and Firebase reports call the SDK directly on the
        // calling thread, not through mHandler. Their JSON content strings are converted first by
        // the SDKUtils helpers.
        Log.d(TAG, "facebook report:" + name + "," + value + "," + content);
        sdk.logEvent(name, value, SDKUtils.jsonStr2Bundle(content));
    }

    public void requestFacebookInitiatedCheckout (String contentData, String contentId, String contentType,int numItems,
            boolean paymentInfoAvailable,String currencyCode,double value) {
        Log.d(TAG, "facebook requestFacebookInitiatedCheckout report  :" + contentId+ ","+ currencyCode+ ","+ value);
        sdk.logInitiateCheckoutEvent(contentData, contentId, contentType, numItems, paymentInfoAvailable, currencyCode, value);
    }

    // Facebook purchase
    public void requestFacebookPurchase(double value, String currencyType, String content) {
        Log.d(TAG, "facebook purchase report:" + value + "," + currencyType + "," + content);
        sdk.logFbPurchase(value, currencyType, SDKUtils.jsonStr2Bundle(content));
    }

    // AppsFlyer上报
    public void requestAppsFlyerEvent(String eventName, String content) {
        Log.d(TAG, "af report:" + eventName + "," + content);
        sdk.appsFlyerEvent(eventName, SDKUtils.jsonStr2Map(content));
    }

    // Adjust无参埋点上报
    public void requestAdjustEvent(String eventToken) {
        // The Adjust overloads forward different data. This one sends only the token. The next
        // sends a converted parameter map. The revenue variants send a parsed revenue plus either
        // the raw callbackParameters string or a converted map.
        Log.d(TAG, "adj report:" + eventToken);
        sdk.trackAdjustEvent(eventToken);
    }
    // Adjust有参埋点上报
    public void requestAdjustEvent(String eventToken, String callbackParameters) {
        Log.d(TAG, "adj report:" + eventToken);
        sdk.trackAdjustEvent(eventToken, SDKUtils.jsonStr2StringMap(callbackParameters));
    }

    // tiktok
    public void requestShareToTikTok(String uri) {
        Log.d(TAG, "requestShareToTikTok:" + uri);
        // The share and bind requests from here post their raw string. In handleMessage, each of
        // these SDK calls sits in a try block that only logs, so a thrown exception sends nothing
        // back to Unity.
        Message msg = mHandler.obtainMessage(MSG_SHARE_TIKTOK);
        msg.obj = uri;
        msg.sendToTarget();
    }
    // TikTok多图分享，多个用","号隔开
    public void requestShareToTikTok2(String uri) {
        // The comma-separated list is split only in handleMessage. For example, a,b yields two
        // paths, while a space after a comma stays part of the following path.
        Log.d(TAG, "requestShareToTikTok2:" + uri);
        Message msg = mHandler.obtainMessage(MSG_SHARE_TIKTOK_IMAGES);
        msg.obj = uri;
        msg.sendToTarget();
    }
    // TikTok视频分享
    public void requestShareToTikTokVideo(String uri) {
        Log.d(TAG, "requestShareToTikTokVideo:" + uri);
        Message msg = mHandler.obtainMessage(MSG_SHARE_TIKTOK_VIDEO);
        msg.obj = uri;
        msg.sendToTarget();
    }
    // Ins
    public void requestShareToIns(String uri) {
        Log.d(TAG, "requestShareToIns:" + uri);
        Message msg = mHandler.obtainMessage(MSG_SHARE_INS);
        msg.obj = uri;
        msg.sendToTarget();
    }
    // 绑定用户
    public void requestBindUser(String uri) {
        Log.d(TAG, "requestBindUser:" + uri);
        Message msg = mHandler.obtainMessage(MSG_BIND_USER);
        msg.obj = uri;
        msg.sendToTarget();
    }

    // Adjust有参有收益埋点上报
    public void requestAdjustEvent(String eventToken, String currency, String revenue, String callbackParameters) {
        // revenue is parsed with Double.parseDouble, so 0.99 is sent as a number. An empty or
        // malformed string throws NumberFormatException to the caller before the SDK is reached.
        Log.d(TAG, "adj report pay event:" + eventToken);
        sdk.trackAdjustEvent(eventToken, currency, Double.parseDouble(revenue), callbackParameters);
    }

    public void requestAdjustEvent(String eventToken, String currency, String revenue, String orderId, String callbackParameters) {
        Log.d(TAG, "adj report pay event:" + eventToken);
        sdk.trackAdjustEvent(eventToken, currency, Double.parseDouble(revenue), orderId, SDKUtils.jsonStr2StringMap(callbackParameters));
    }

    public void requestAdjustAdRevenue(String source, String revenue, String currency, int adImpressionsCount,
            String adRevenueNetwork,String adRevenueUnit, String adRevenuePlacement, String callbackParameters) {
        // The revenue string follows the same parsing rule as the purchase overloads; the
        // impression count and the network, unit and placement strings are passed through as
        // given.
        Log.d(TAG, "adj report AdRevenue:" + source );
        Log.d(TAG, "adj report impressionsCount:" + adImpressionsCount);
        Log.d(TAG, "adj report adRevenuePlacement:" + adRevenuePlacement);
        Log.d(TAG, "adj report callbackParams:" + callbackParameters);
        sdk.trackAdjustAdRevenue(source, Double.parseDouble(revenue), currency,adImpressionsCount, adRevenueNetwork,adRevenueUnit, adRevenuePlacement,
                SDKUtils.jsonStr2StringMap(callbackParameters));
    }


    // hwFirebase上报
    public void requestFirebaseEvent(String name, String content) {
        Log.d(TAG, "firebase report:" + name + "," + content);
        HWFirebaseManager.getInstance().logCustomEvent(name, SDKUtils.jsonStr2Bundle(content));
    }

    /**
     * 查询商品信息
     *
     * @param skuProductIds 商品ID，多个用","号隔开
     */
    public void requestQueryGoogleSku(String skuProductIds) {
        // Splits the ids on commas without trimming, so a,b queries a and b, while a, b queries a
        // and a space-prefixed b. An empty argument, or a null or empty result list, answers
        // onQueryGoogleSkuResult with an empty string. Otherwise the reply is a JSON array whose
        // elements are each SkuDetails original JSON as a string, so the game must parse each
        // element again.
        Log.d(TAG, "requestQueryGoogleSkuDetail " + skuProductIds);
        if (TextUtils.isEmpty(skuProductIds)) {
            callUnityFunc("onQueryGoogleSkuResult", "");
            return;
        }
        List<String> productIdList = Arrays.asList(skuProductIds.split(","));
        sdk.queryGoogleSku(productIdList, new QueryGoogleSkuListener() {
            @Override
            public void onResult(List<SkuDetails> list) {
                if (list == null || list.isEmpty()) {
                    callUnityFunc("onQueryGoogleSkuResult", "");
                    return;
                }
                JSONArray res = new JSONArray();
                for (SkuDetails skuDetails : list) {
                    res.put(skuDetails.getOriginalJson());
                }
                callUnityFunc("onQueryGoogleSkuResult", res.toString());
            }
        });
    }

    public String requestAppsFlyerId() {
        return sdk.getAppsFlyerId(this);
    }

    public String requestCountryInfo() {
        // The SDK's map is serialised as one JSON object string and returned synchronously, with
        // no Unity callback.
        Map<String, Object> countryInfo = sdk.getCountryInfo();
        return new JSONObject(countryInfo).toString();
    }

    public void requestTapDBTrackEvent(String eventName, String eventArgs) {
        // An empty eventArgs sends an empty JSON object, while a string that fails to parse, such
        // as {bad, sends null instead. An exception thrown by the first tapDBTrackEvent call also
        // leads to a second call with null.
        Log.d(TAG, "requestTapDBTrackEvent " + eventName + " / " + eventArgs);
        try {
            JSONObject eventArgsObj = new JSONObject();
            if(!TextUtils.isEmpty(eventArgs)){
                eventArgsObj = new JSONObject(eventArgs);
            }
            sdk.tapDBTrackEvent(eventName, eventArgsObj);
        } catch (Exception e) {
            sdk.tapDBTrackEvent(eventName, null);
        }
    }

    public void requestTapDBRegisterStaticProperties(String argsJson) {
        // These argsJson handlers parse their argument as a JSON object. When parsing fails, they
        // log a warning and make no SDK call.
        try {
            sdk.tapDBRegisterStaticProperties(new JSONObject(argsJson));
        } catch (Exception e) {
            Log.w(TAG, "requestTapDBRegisterStaticProperties " + e.getMessage());
        }
    }

    public void requestTapDBUnregisterStaticProperty(String propName) {
        sdk.tapDBUnregisterStaticProperty(propName);
    }

    public void requestTapDBClearStaticProperties() {
        sdk.tapDBClearStaticProperties();
    }

    public void requestTapDBDeviceUpdate(String argsJson) {
        try {
            sdk.tapDBDeviceUpdate(new JSONObject(argsJson));
        } catch (Exception e) {
            Log.w(TAG, "tapDBDeviceUpdate " + e.getMessage());
        }
    }

    public void requestTapDBDeviceInitialize(String argsJson) {
        try {
            sdk.tapDBDeviceInitialize(new JSONObject(argsJson));
        } catch (Exception e) {
            Log.w(TAG, "tapDBDeviceInitialize " + e.getMessage());
        }
    }

    public void requestTapDBDeviceAdd(String argsJson) {
        try {
            sdk.tapDBDeviceAdd(new JSONObject(argsJson));
        } catch (Exception e) {
            Log.w(TAG, "tapDBDeviceAdd " + e.getMessage());
        }
    }

    public void requestTapDBUserUpdate(String argsJson) {
        try {
            sdk.tapDBUserUpdate(new JSONObject(argsJson));
        } catch (Exception e) {
            Log.w(TAG, "tapDBUserUpdate " + e.getMessage());
        }
    }

    // 仅校验JSON格式
    public void requestTDSetSuperProperties(String superPropertyJson) {
        try {
            new JSONObject(superPropertyJson);
        } catch (Exception e) {
            Log.w(TAG, "requestTDSetSuperProperties " + e.getMessage());
        }
    }

    // 仅校验JSON格式
    public void requestTDTrack(String eventName, String eventArgsJson) {
        try {
            new JSONObject(eventArgsJson);
        } catch (Exception e) {
            Log.w(TAG, "requestTDTrack " + e.getMessage());
        }
    }

    // 仅校验JSON格式
    public void requestTDUserSet(String argsJson) {
        try {
            new JSONObject(argsJson);
        } catch (Exception e) {
            Log.w(TAG, "requestTDUserSet " + e.getMessage());
        }
    }

    public void requestTDEnableAutoTrack(int flag){
    }

    public void requestTDLogin(String userID) {
    }

    public void requestSingleGameOrderFinish(String sdkOrderNo) {
        // This request reaches the main thread through runOnUiThread instead of mHandler, which
        // also runs its work on the main thread.
        Log.d(TAG, "singleGameOrderFinish:" + sdkOrderNo);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.singleGameOrderFinish(sdkOrderNo);
            }
        });
    }

    public void requestTapDBUserInitialize(String argsJson) {
        try {
            sdk.tapDBUserInitialize(new JSONObject(argsJson));
        } catch (Exception e) {
            Log.w(TAG, "tapDBUserInitialize " + e.getMessage());
        }
    }

    public void requestCustomInit(
            final String custom_clientId,
            final String custom_clientKey,
            String appId, String hashKey,
            String userId, String userName,
            String serverId, String serverName,
            String roleId, String roleName) {
        if (!haveCustomServiceSDK) {
            Log.d(TAG, "not found custom service sdk");
            return;
        }

        Log.d(TAG, "requestCustomInit");
    }

    public void requestGoChatActivity() {
        if (!haveCustomServiceSDK) {
            Log.d(TAG, "not found custom service sdk");
            return;
        }
        Log.d(TAG, "requestGoChatActivity");
        mHandler.obtainMessage(MSG_GO_CHAT).sendToTarget();

    }

    public void requestOpenReview() {
        Log.d(TAG, "requestOpenReview");
        // The review result comes back to Unity as oNOpenReviewFinish, with an empty parameter,
        // once the SDK calls onFinish.
        mHandler.obtainMessage(MSG_GOOGLE_REVIEW).sendToTarget();
    }

    public void requestTapDBUserAdd(String argsJson) {
        try {
            sdk.tapDBUserAdd(new JSONObject(argsJson));
        } catch (Exception e) {
            Log.w(TAG, "tapDBUserAdd " + e.getMessage());
        }
    }

    /**
     * Adjust reports the id later through the listener, so the value reaches Unity as
     * onGetAdjustIdResult and this method returns nothing.
     */
    public void requestAdjustId() {
        try {
            Adjust.getAdid(new OnAdidReadListener() {
                @Override
                public void onAdidRead(String adid) {
                    Log.d(TAG, "requestAdjustId " + adid);
                    callUnityFunc("onGetAdjustIdResult", adid);
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "requestAdjustId " + e.getMessage());
        }

    }

    public void requestShareImage(String uri) {
        Log.d(TAG, "requestShareImage " + uri);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void requestShareVideo(String uri) {
        Log.d(TAG, "requestShareVideo " + uri);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    //设置Unity接收回调的对象，并补发之前缓存的初始化结果
    public void setUnityGameObjectName(String name) {
        // When initState still holds a cached result, the switch replays it. Resetting initState
        // afterwards means a second call replays nothing. If init finishes after this call,
        // onInitFinished sends its result directly and caches nothing.
        gameObjectName = name;

        Log.d(TAG, "gameObjectName=" + gameObjectName);
        switch (initState) {
            case INIT_FAILED:
                Log.d(TAG, "onInitFailed");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", mInitMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callUnityFunc("onInitFailed", jsonObject.toString());
                break;
            case INIT_SUCCESS:
                Log.d(TAG, "onInitSuccess");
                callUnityFunc("onInitSuccess", new JSONObject().toString());
                break;
        }
        initState = INIT_DEFAULT;
    }

    /**
     * Every outgoing callback passes through here. Messages sent while gameObjectName is empty are
     * logged and dropped, not queued, so only the init result survives an early call.
     * UnitySendMessage takes the object name, the method name on that object and a single string,
     * which is why each payload is a JSON or plain string.
     */
    public void callUnityFunc(String funcName, String param) {
        if (TextUtils.isEmpty(gameObjectName)) {
            Log.d(TAG, "gameObject is null, please set gameObject first");
            return;
        }
        Log.d(TAG, "callUnityFunc " + funcName);
        if (!TextUtils.isEmpty(param)) {
            Log.d(TAG, "callUnityFunc param " + param);
        }
        UnityPlayer.UnitySendMessage(gameObjectName, funcName, param);
    }

    /**
     * Created while the activity is constructed, this Handler binds to the looper of the
     * constructing thread, which is the main thread for an activity. Posted requests therefore run
     * there, whichever thread called the request method.
     */
    Handler mHandler = new Handler(this);

    /**
     * Dispatches each posted code to its SDK call, casting msg.obj back to the type its request
     * method stored. That is a map for MSG_PAY and MSG_SHARE, a QGRoleInfo for role updates, a
     * Bitmap for image shares, and a String for the other shares and for binding. An unknown code
     * matches no case and has no effect. Returning false marks the message as not consumed, so the
     * Handler's own handleMessage runs as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FREE_LOGIN:
                // 免登录
                Log.d(TAG, "freeLogin");
                sdk.freeLogin(this, true);
                break;
            case MSG_GOOGLE_LOGIN:
                // Google登录
                Log.d(TAG, "googleLogin");
                sdk.googleLogin(this);
                break;
            case MSG_FACEBOOK_LOGIN:
                // Facebook登录
                Log.d(TAG, "facebookLogin");
                sdk.facebookLogin(this);
                break;
            case MSG_LOGIN:
                // 调用登录
                Log.d(TAG, "login");
                sdk.login(this);
                break;
            case MSG_LOGOUT:
                // 调用注销
                Log.d(TAG, "logout");
                sdk.logout(this);
                break;
            case MSG_USER_REMOVE:
                Log.d(TAG, "UserTrash");
                sdk.UserTrash(this);
                break;
            case MSG_USER_REMOVE_NOUI:
                Log.d(TAG, "UserTrash");
                sdk.UserTrashNoUI(this);
                break;
            case MSG_PAY:
                // 支付
                Log.d(TAG, "pay");
                // The order and role objects come from the map built by requestPay, and the stored
                // paymentCallback receives the outcome.
                HashMap<String, Object> payParams = (HashMap<String, Object>) msg.obj;
                QGOrderInfo orderInfo = (QGOrderInfo) payParams.get("orderInfo");
                QGRoleInfo roleInfo = (QGRoleInfo) payParams.get("roleInfo");
                sdk.pay(this, orderInfo, roleInfo, paymentCallback);
                break;
            case MSG_ROLEINFO:
                // 角色信息提交
                Log.d(TAG, "update role info");
                sdk.submitRoleInfo((QGRoleInfo) msg.obj);
                break;
            case MSG_SHARE:
                HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                String serverId = map.get("serverId");
                String roleId = map.get("roleId");
                sdk.callFacebookSharePost(this, serverId, roleId);
                break;
            case MSG_USERCENTER:
                sdk.enterUserCenter(this);
                break;
            // facebook
            case MSG_SHARE_URL:
                sdk.facebookSharePost(this, (String) msg.obj, new FacebookShareCallback());
                break;
            case MSG_SHARE_IMG:
                sdk.facebookShareBitmap(this, (Bitmap) msg.obj, new FacebookShareCallback());
                break;

            case MSG_SHOW_FLOAT:
                Log.d(TAG, "show float");
                sdk.showFloatView(this);
                break;

            case MSG_CLOSE_FLOAT:
                Log.d(TAG, "close float");
                sdk.closeFloatView(this);
                break;
            case MSG_SHARE_TIKTOK:
                try {
                    sdk.shareToTikTok(this, (String) msg.obj);
                } catch (Exception e) {
                    Log.e(TAG, "shareToTikTok " + e.getMessage());
                }
                break;
            case MSG_SHARE_TIKTOK_IMAGES:
                try {
                    // Splitting a,b gives a two-element list, which is copied into an ArrayList
                    // before the SDK call.
                    List<String> shareList = Arrays.asList(((String) msg.obj).split(","));
                    sdk.shareToTikTok(this,new ArrayList<>(shareList));
                } catch (Exception e) {
                    Log.e(TAG, "shareToTikTok " + e.getMessage());
                }
                break;
            case MSG_SHARE_TIKTOK_VIDEO:
                try {
                    sdk.shareVideoToTiktok(this, (String) msg.obj);
                } catch (Exception e) {
                    Log.e(TAG, "shareToTikTok " + e.getMessage());
                }
                break;
            case MSG_SHARE_INS:
                try {
                    sdk.shareToInstagram(this, (String) msg.obj);
                } catch (Exception e) {
                    Log.e(TAG, "shareToInstagram " + e.getMessage());
                }
                break;
            case MSG_BIND_USER:
                try {
                    sdk.bindUser((String) msg.obj);
                } catch (Exception e) {
                    Log.e(TAG, "bindUser " + e.getMessage());
                }
                break;
            case MSG_GO_CHAT:
                Log.d(TAG, "MSG_GO_CHAT");
                break;
            case MSG_GOOGLE_REVIEW:
                sdk.openReview(this, new CallBackListener() {
                    @Override
                    public void onFinish() {
                        callUnityFunc("oNOpenReviewFinish", "");
                    }
                });
        }
        return false;
    }

    /**
     * Looks up a string from the application's manifest meta-data. It returns "1" when the package
     * has no meta-data bundle or the lookup throws. When the bundle exists but lacks the key, it
     * returns null, because both branches assign metaValue. It returns an empty string when the
     * value is empty.
     */
    public String getMeta(Context context, String metaKey) {
        String value = "1";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                String metaValue = appInfo.metaData.getString(metaKey);
                if (!TextUtils.isEmpty(metaValue)) {
                    value = metaValue;
                    Log.d(TAG, value);
                } else {
                    // Assigning here replaces the default 1 with the null or empty value. A
                    // missing or empty QKproductCode therefore makes doInit's substring throw, and
                    // the product code falls back to an empty string.
                    value = metaValue;
                }
            } else {
                Log.d(TAG, "codeErro");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public boolean hasPermission(String permission) {
        // Compares ContextCompat.checkSelfPermission with PERMISSION_GRANTED, so a permission that
        // is not granted gives false.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private class SampleSDKCallback implements QuickGameManager.SDKCallback {
        @Override
        public void onLoginFinished(QGUserData userData, QGUserHolder holder) {
            Log.d(TAG, "onLoginFinished");
            // State code 1 means success: userData is stored in mUserData and its fields are sent
            // as JSON. Code 2 is logged as a cancel, but code 2 and every other code both reach
            // Unity as onLoginFailed, carrying the holder's toString.
            if (holder.getStateCode() == 1) {
                Log.d(TAG, "LOGIN_SUCCESS>uid:" + userData.getUid());
                JSONObject jsonObject = new JSONObject();
                try {
                    mUserData = userData;
                    jsonObject.put("userName", userData.getUserName());
                    jsonObject.put("userId", userData.getUid());
                    jsonObject.put("userToken", userData.getToken());
                    jsonObject.put("openType", userData.getOpenType());
                    jsonObject.put("isGuest", userData.isGuest());
                    jsonObject.put("msg", "success");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                callUnityFunc("onLoginSuccess", jsonObject.toString());
                return;
            }
            if (holder.getStateCode() == 2) {
                Log.d(TAG, "onLoginCancel");
                callUnityFunc("onLoginFailed", holder.toString());
            } else {
                Log.d(TAG, "onLoginFailed");
                callUnityFunc("onLoginFailed", holder.toString());
            }
        }

        @Override
        public void onLogout() {
            Log.d(TAG, "onLogoutSuccess");
            callUnityFunc("onLogoutSuccess", "success");
        }

        @Override
        public void onGooglePlaySub(String productId, String purchaseToken, boolean isAutoRenewing, boolean isCanceled) {
            Log.d(TAG, "google 订阅 回调");
            // Only productId and the purchase token are sent, with the token under the key
            // orderId; isAutoRenewing and isCanceled are not included.
            JSONObject payloadJo = new JSONObject();
            try {
                payloadJo.put("productId", productId);
                payloadJo.put("orderId", purchaseToken);
                callUnityFunc("onSubsSkuCallback", payloadJo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onInitFinished(boolean isSuccess, String reason) {
            // Each branch sends its result immediately when gameObjectName is set, and otherwise
            // records it for setUnityGameObjectName to replay. A later result overwrites an
            // earlier cached state.
            if (isSuccess) {
                Log.d(TAG, "channelId:" + sdk.getChannelId() + "INIT_SUCCESS->");
                if (!TextUtils.isEmpty(gameObjectName)) {
                    callUnityFunc("onInitSuccess", new JSONObject().toString());
                } else {
                    initState = INIT_SUCCESS;
                }
            } else {
                Log.d(TAG, "INIT_FAILED->");
                if (!TextUtils.isEmpty(gameObjectName)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("msg", reason);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callUnityFunc("onInitFailed", jsonObject.toString());
                } else {
                    mInitMsg = reason;
                    initState = INIT_FAILED;
                }
            }
        }
    }

    class SamplePaymentCallback implements QuickGameManager.QGPaymentCallback {
        @Override
        public void onPaySuccess(String order_id, String channel_order_id, String productId, String extraData) {
            Log.d(TAG, "onPaySuccess");
            // org.json drops a key whose value is null, so a null order_id leaves orderId out of
            // the success JSON. The failure and cancel callbacks append an empty string and send
            // the text null instead. productId is received here but not included in the payload.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("orderId", order_id);
                jsonObject.put("orderNo", channel_order_id);
                jsonObject.put("extraParam", extraData);
            } catch (Exception e) {

            }
            callUnityFunc("onPaySuccess", jsonObject.toString());
        }

        @Override
        public void onPayFailed(String order_id, String channel_order_id, String extraData) {
            Log.d(TAG, "onPayFailed");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("orderId", order_id + "");
                jsonObject.put("orderNo", channel_order_id);
                jsonObject.put("extraParam", extraData);
            } catch (Exception e) {

            }
            callUnityFunc("onPayFailed", jsonObject.toString());
        }

        @Override
        public void onPayCancel(String order_id, String channel_order_id, String extraData) {
            Log.d(TAG, "onPayCancel");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("orderId", order_id + "");
                jsonObject.put("extraParam", extraData + "");
                jsonObject.put("orderNo", channel_order_id + "");
            } catch (Exception e) {

            }
            callUnityFunc("onPayCancel", jsonObject.toString());
        }
    }

    private class FacebookShareCallback implements FacebookCallback<Sharer.Result> {
        @Override
        public void onSuccess(Sharer.Result sharerResult) {
            // All three outcomes send an empty parameter, so the game learns only which method was
            // called. The FacebookException detail stays here.
            callUnityFunc("onShareSuccess", "");
        }

        @Override
        public void onCancel() {
            callUnityFunc("onShareCancel", "");
        }

        @Override
        public void onError(FacebookException e) {
            callUnityFunc("onShareFailed", "");
        }
    }

    private class BindUnbindUserCallback extends QuickGameManager.QGUserBindCallback {
        @Override
        public void onBindInfoChanged(String userId, boolean isBindSuc, QGUserBindInfo bindInfo) {
            // Success and failure both send bindInfo's toString, so the game tells them apart only
            // by the method name. userId is not forwarded.
            if (isBindSuc) {
                //绑定成功
                callUnityFunc("onBindSuccess", bindInfo.toString());
            } else {
                //绑定失败
                callUnityFunc("onBindFailed", bindInfo.toString());

            }
        }

        @Override
        public void onexitUserCenter() {
        }
    }

}
