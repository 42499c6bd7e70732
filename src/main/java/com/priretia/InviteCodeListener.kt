package com.priretia

/** Invite-code callbacks, implemented by the host of InviteCodeFragment. */
interface InviteCodeListener {
    fun onBackRequested()

    fun onCodeSubmit(code: String)
}
