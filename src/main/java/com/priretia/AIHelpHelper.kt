package com.priretia

import android.content.Context
import android.util.Log

/**
 * Customer service (AIHelp) settings from init's evtTool. The AIHelp plug-in is not part of this
 * SDK; without it the settings are only logged.
 */
object AIHelpHelper {
    fun init(context: Context, appKey: String, domain: String, appId: String) {
        Log.d("GSAIHelp", "init $appId $domain")
    }
}
