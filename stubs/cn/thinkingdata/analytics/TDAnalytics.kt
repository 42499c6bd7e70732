// Stand-in for ThinkingData analytics: records the app id and server it was started with.
package cn.thinkingdata.analytics

import android.content.Context

object TDAnalytics {
    @JvmStatic var appId: String? = null
        private set
    @JvmStatic var serverUrl: String? = null
        private set

    @JvmStatic fun init(context: Context, appId: String?, serverUrl: String?) {
        this.appId = appId
        this.serverUrl = serverUrl
    }
}
