// Stand-in for Google Mobile Ads (AdMob): records that it was started; there are no mediation adapters here.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    @JvmStatic var initialized = false
        private set

    @JvmStatic fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        initialized = true
        listener.onInitializationComplete(InitializationStatus(emptyMap()))
    }
}
