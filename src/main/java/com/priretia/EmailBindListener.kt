package com.priretia

/** Bind-email callbacks, implemented by the host of BindEmailWithoutCodeFragment. */
interface EmailBindListener {
    fun onBindEmail(email: String, code: String, password: String)

    fun onExit()
}
