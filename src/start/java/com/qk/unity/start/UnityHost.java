package com.qk.unity.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.qk.unity.QuickUnityPlayerProxyActivity;
import com.sdk.core.ServerConfig;
import com.sdk.server.AccountServer;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Robolectric hosts the Unity proxy activity as Android would, the account-server
 * stand-in runs on 127.0.0.1, and this class plays Unity's part: it sets the game object, calls
 * doInit, then each call named on the command line ("requestFreeLogin", or with string arguments
 * "requestBindUser:{...}"), printing every UnitySendMessage and every screen the SDK opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private static final String PRODUCT = "1001";

    public static void main(String[] args) {
        System.setProperty("unity.calls", String.join(" ", args));
        Result result = new JUnitCore().run(UnityHost.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AccountServer server = AccountServer.start();
        server.addProduct(PRODUCT, Arrays.asList("1", "13", "6", "8"), 0, false);
        ServerConfig.baseUrl = server.getBaseUrl();
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("QKproductCode", "qk" + PRODUCT);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        UnityPlayer.receiver = (obj, method, msg) -> { };

        ActivityController<QuickUnityPlayerProxyActivity> controller =
                Robolectric.buildActivity(QuickUnityPlayerProxyActivity.class).setup();
        QuickUnityPlayerProxyActivity unity = controller.get();
        unity.setUnityGameObjectName("GameSDK");
        unity.doInit();
        idle();
        for (String call : System.getProperty("unity.calls", "").trim().split("\\s+")) {
            if (call.isEmpty()) continue;
            String[] parts = call.split(":", -1);
            Class<?>[] types = new Class<?>[parts.length - 1];
            Arrays.fill(types, String.class);
            Method m = QuickUnityPlayerProxyActivity.class.getMethod(parts[0], types);
            System.out.println("Unity calls " + call);
            Object ret = m.invoke(unity, (Object[]) Arrays.copyOfRange(parts, 1, parts.length));
            if (ret != null) System.out.println(parts[0] + " returned " + ret);
            idle();
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("SDK opened " + i.getComponent());
            }
        }
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Lets the SDK's server round trips finish and their results run on the main thread. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
