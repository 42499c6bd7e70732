package com.priretia

import android.content.Context
import android.util.Log

/**
 * Customer service (AIHelp) settings from init's evtTool. The AIHelp plug-in is not part of this
 * SDK; without it the settings are only kept.
 */
object AIHelpHelper {
    var appKey = ""
        private set
    var domain = ""
        private set
    var appId = ""
        private set

    fun init(context: Context, appKey: String, domain: String, appId: String) {
        this.appKey = appKey
        this.domain = domain
        this.appId = appId
        Log.d("GSAIHelp", "init $appId $domain")
    }
}
