package com.gamesdk.core

import com.priretia.AccountManager

/** Account state kept between screens; reset after an unbind so no bind stays marked in progress. */
class AccountCache private constructor() {
    fun reset() = AccountManager.setBinding(false)

    companion object {
        private val instance = AccountCache()

        @JvmStatic
        fun getInstance() = instance
    }
}
