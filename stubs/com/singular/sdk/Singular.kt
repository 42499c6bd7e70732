// Stand-in for the Singular SDK: hands the launch intent's link to the link handler.
package com.singular.sdk

import android.content.Context
import android.content.Intent

class SingularLinkParams(val deeplink: String?, val passthrough: String?, val isDeferred: Boolean)

fun interface SingularLinkHandler {
    fun onResolved(params: SingularLinkParams)
}

class SingularConfig(apiKey: String, secret: String) {
    var linkIntent: Intent? = null
        private set
    var linkHandler: SingularLinkHandler? = null
        private set

    fun withSingularLink(intent: Intent?, handler: SingularLinkHandler) = apply { linkIntent = intent; linkHandler = handler }
}

object Singular {
    @JvmStatic fun init(context: Context, config: SingularConfig): Boolean {
        // Handles only the launch intent's URI; the real SDK also resolves deferred links.
        config.linkIntent?.data?.let { config.linkHandler?.onResolved(SingularLinkParams(it.toString(), it.getQueryParameter("_p"), false)) }
        return true
    }
}
