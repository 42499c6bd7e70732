// Stand-in for the AppLovin SDK: records the mediation provider and that it was started.
package com.applovin.sdk

import android.content.Context

class AppLovinSdkConfiguration

class AppLovinSdk private constructor() {
    /** The provider set, as given. */
    var provider: String? = null
        private set

    fun setMediationProvider(provider: String) { this.provider = provider }

    fun interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
    }

    companion object {
        private val shared by lazy { AppLovinSdk() }
        @JvmStatic var initialized = false
            private set

        @JvmStatic fun getInstance(context: Context) = shared

        @JvmStatic fun initializeSdk(context: Context, listener: SdkInitializationListener) {
            initialized = true
            listener.onSdkInitialized(AppLovinSdkConfiguration())
        }
    }
}
