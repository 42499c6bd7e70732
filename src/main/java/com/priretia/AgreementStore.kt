/*
 * Reads and writes SharedPreferences by file name, using one common file by default for the
 * consent flag and the per-channel pre-registration marks. Writes use apply, so they return before
 * the data reaches disk.
 */
package com.priretia

import android.content.Context
import android.content.SharedPreferences
import com.torrora.android.sdk.QGSdk

/** Small settings kept in SharedPreferences: the agreement consent and other saved choices. */
object AgreementStore {
    private const val PREFS = "gs_common_prefs"

    private fun prefs(context: Context, name: String = PREFS): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * False until setAgreed stores true.
     */
    @JvmStatic
    fun isAgreed(context: Context): Boolean = prefs(context).getBoolean("agreed", false)

    @JvmStatic
    fun setAgreed(context: Context, agreed: Boolean) = prefs(context).edit().putBoolean("agreed", agreed).apply()

    /**
     * Ints and booleans keep their type; any other value, Long or Float included, is stored as its
     * toString text and must be read back with getString.
     */
    @JvmStatic
    fun save(context: Context, prefsName: String, key: String, value: Any) {
        val editor = prefs(context, prefsName).edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    @JvmStatic
    fun getString(context: Context, prefsName: String, key: String, def: String): String =
        prefs(context, prefsName).getString(key, def) ?: def

    /**
     * A key saved as text makes this throw ClassCastException, since SharedPreferences does not
     * convert types.
     */
    @JvmStatic
    fun getInt(context: Context, prefsName: String, key: String, def: Int): Int = prefs(context, prefsName).getInt(key, def)

    /** Whether the channel is marked as a pre-registration one. */
    @JvmStatic
    fun isPrereg(channel: String?): Boolean =
        QGSdk.instance.context?.let { prefs(it).getBoolean("prereg_$channel", false) } ?: false
}
