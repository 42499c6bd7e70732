/*
 * Applies the app language. setAppLanguage saves the tag to preferences and, on Android 13 and
 * later, hands it to LocaleManager. On older versions wrapContext builds a localized context from
 * ConfigReader.getLanguage; on 13 and later it returns the context unchanged.
 */
package com.priretia

import android.app.LocaleManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import android.util.Log
import java.util.Locale

object LanguageUtil {

    /** wrap the context */
    @JvmStatic
    fun wrapContext(context: Context): Context {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            updateResources(context)
        } else {
            context
        }
    }

    /** Set language */
    @JvmStatic
    fun setAppLanguage(context: Context, language: String) {
        Log.d("GSLanguageUtil", "setAppLanguage: language = $language")
        if (TextUtils.isEmpty(language)) {
            return
        }

        saveLanguage(context, language)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val localeManager = context.getSystemService(LocaleManager::class.java)
            localeManager.applicationLocales = LocaleList.forLanguageTags(language)
        }
    }

    /** update the context's resources */
    private fun updateResources(context: Context): Context {
        val language = ConfigReader.getLanguage()
        Log.d("GSLanguageUtil", "updateResources: language = $language")
        // Matching ignores case. zh-hk and zh-mo both map to zh_HK, so "ZH-MO" gives Locale("zh",
        // "HK"), and any other value such as "fr" becomes a bare language locale.
        val locale = if (language.lowercase() == "zh-cn") {
            Locale.CHINA
        } else if (language.lowercase() == "zh-hk") {
            Locale("zh", "HK")
        } else if (language.lowercase() == "zh-tw") {
            Locale.TAIWAN
        } else if (language.lowercase() == "zh-mo") {
            Locale("zh", "HK")
        } else {
            Locale(language)
        }

        // Also changes the process-wide default locale, so formatting outside this context follows
        // the chosen language.
        Locale.setDefault(locale)

        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        return context.createConfigurationContext(configuration)
    }

    private fun saveLanguage(context: Context, language: String) {
        AgreementStore.save(context, "gs_common_prefs", "app_language", language)
    }
}
