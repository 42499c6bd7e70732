/*
 * Starts the Singular SDK from the given activity with a key and secret read from app meta-data.
 * Before Singular.init, it registers a deep-link handler on the activity's launch intent.
 */
package com.priretia

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.singular.sdk.Singular
import com.singular.sdk.SingularConfig
import com.singular.sdk.SingularLinkParams

// Singular初始化工具
object SingularInitializer {
    
    fun init(activity: Activity) {

        val sdkKey = ConfigReader.getMetaData(activity, "Singular_SDK_KEY")
        val sdkSecret = ConfigReader.getMetaData(activity, "Singular_SDK_SECRET")
        
        // If either value is empty, Singular is not initialised at all and nothing is logged.
        if (TextUtils.isEmpty(sdkKey) || TextUtils.isEmpty(sdkSecret)) {

            return
        }
        
        // 配置Singular
        val config = SingularConfig(sdkKey, sdkSecret)
        
        // 处理深度链接
        config.withSingularLink(activity.intent) { singularLinkParams ->
            logDeepLink(singularLinkParams)
        }
        
        Log.d("GSSingular", "init")
        // 初始化Singular SDK
        Singular.init(activity, config)
    }
    

    private fun logDeepLink(params: SingularLinkParams) {
        val deeplink = params.deeplink
        val passthrough = params.passthrough
        val isDeferred = params.isDeferred

    }
}
