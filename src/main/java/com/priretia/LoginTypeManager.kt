package com.priretia

/** Told the open type of each session's login (e.g. 1 guest, 13 email); nothing reads it back yet. */
class LoginTypeManager private constructor() {
    fun setLoginType(type: Int) = Unit

    companion object {
        private val manager = LoginTypeManager()

        @JvmStatic
        fun getInstance(): LoginTypeManager = manager
    }
}
