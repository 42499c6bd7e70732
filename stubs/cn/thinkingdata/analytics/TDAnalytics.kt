// Stand-in for ThinkingData analytics: accepts the init and does nothing else here.
package cn.thinkingdata.analytics

import android.content.Context

object TDAnalytics {
    @JvmStatic fun init(context: Context, appId: String?, serverUrl: String?) {}
}
