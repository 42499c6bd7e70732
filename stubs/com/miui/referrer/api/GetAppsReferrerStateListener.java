// Stand-in for the Xiaomi GetApps referrer library (not served here): only the listener type that AppsFlyer's classes implement, so they load; without its client AppsFlyer skips that referrer, as on a device without it.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
}
