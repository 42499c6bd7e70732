// Stand-in for the AppLovin SDK: accepts the mediation provider and reports each start as done.
package com.applovin.sdk

import android.content.Context

class AppLovinSdkConfiguration

class AppLovinSdk private constructor() {
    fun setMediationProvider(provider: String) {}

    fun interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
    }

    companion object {
        private val shared by lazy { AppLovinSdk() }

        @JvmStatic fun getInstance(context: Context) = shared

        @JvmStatic fun initializeSdk(context: Context, listener: SdkInitializationListener) {
            listener.onSdkInitialized(AppLovinSdkConfiguration())
        }
    }
}
