package com.torrora.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.priretia.DataManager;
import com.priretia.SdkCallbackRegistry;
import com.priretia.TikTokEventTracker;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.login.LoginActivity;
import com.torrora.android.sdk.model.QGUserHolder;

/**
 * The SDK's one internal state (also reached as SdkImpl and SdkManager): the activity in
 * front, the application context, the channel, and the path that tells the game a login ended.
 */
public class QGSdk {
    public static final QGSdk instance = new QGSdk();
    /** Customer service page, opened from the user center menu. */
    public static String serviceUrl = "";

    private Activity currentActivity;
    private Context context;
    private String channel = "";
    /** Told when a login creates a new account. */
    private NewUserCallback newUserCallback;

    public interface NewUserCallback {
        void succeed(String uid, String username);
    }

    public static QGSdk getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() { return currentActivity; }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        if (activity != null) context = activity.getApplicationContext();
    }

    public Context getContext() { return context; }

    public String getChannel() { return channel; }

    public void setChannel(String channel) { this.channel = channel == null ? "" : channel; }

    public NewUserCallback getNewUserCallback() { return newUserCallback; }

    public void enterUserCenterPage(Activity activity) {
        Log.d("GSQGSdk", "enter user center");
        setCurrentActivity(activity);
    }

    /** A guest or a logged-out player picks a third-party account on the login screen. */
    public void startThirdLogin(Activity activity) {
        if (activity != null) LoginActivity.start(activity);
    }

    /** Tells the game a login ended: stateCode 1 with the session's user, else cancel/failure. */
    public void loginFinishNotifyGame(QGUserHolder holder) {
        QGUserData user = holder.getStateCode() == 1 ? DataManager.INSTANCE.buildQGUserData() : null;
        if (user != null) TikTokEventTracker.INSTANCE.trackLogin(user.getUid(), String.valueOf(user.getUserName()), user.getOpenType());
        SdkCallbackRegistry.INSTANCE.getSdkCallback().onLoginFinished(user, holder);
    }
}
