package com.priretia

/** Bind-email callbacks, implemented by the host of BindEmailFragment2. */
interface EmailBindListener {
    fun onBindEmail(email: String, code: String, password: String)

    fun onExit()
}
