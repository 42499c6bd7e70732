/*
 * Keeps the list in memory, loads it lazily from one newline-joined string, and writes the whole
 * list back on each change.
 */
package com.priretia

import android.content.Context
import com.torrora.android.sdk.QGSdk

/**
 * The email accounts that have logged in on this device, newest first, kept in SharedPreferences.
 */
class EmailAccountStore private constructor() {
    class AccountList(val accounts: List<String>)

    private var list: AccountList? = null

    /** Null until something is stored. */
    val accountList: AccountList?
        get() {
            if (list == null) reload()
            return list
        }

    private fun prefs() = QGSdk.instance.context?.getSharedPreferences("gs_accounts", Context.MODE_PRIVATE)

    fun reload() {
        list = prefs()?.getString("emails", null)?.split('\n')?.filter { it.isNotEmpty() }?.let { AccountList(it) }
    }

    /**
     * An existing email moves to the front instead of being duplicated: with [b, a], adding a
     * gives [a, b].
     */
    fun addAccount(email: String) = save(listOf(email) + (accountList?.accounts.orEmpty() - email))

    /**
     * Removing the last email stores an empty string, which reload turns into an empty list rather
     * than null.
     */
    fun removeAccount(email: String) = save(accountList?.accounts.orEmpty() - email)

    /**
     * Memory is updated even without a context, and then the list lasts only until the process
     * ends.
     */
    private fun save(accounts: List<String>) {
        prefs()?.edit()?.putString("emails", accounts.joinToString("\n"))?.apply()
        list = AccountList(accounts)
    }

    companion object {
        @JvmField
        val instance = EmailAccountStore()

        @JvmStatic
        fun getInstance() = instance
    }
}
