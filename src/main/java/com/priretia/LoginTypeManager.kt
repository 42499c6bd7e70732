package com.priretia

/** The open type of the current session's login (e.g. 1 guest, 13 email). */
class LoginTypeManager private constructor() {
    var current: Int = 0
        private set

    fun setLoginType(type: Int) {
        current = type
    }

    companion object {
        private val manager = LoginTypeManager()

        @JvmStatic
        fun getInstance(): LoginTypeManager = manager
    }
}
