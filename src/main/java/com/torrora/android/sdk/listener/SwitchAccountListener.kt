package com.torrora.android.sdk.listener

import com.torrora.android.sdk.bean.QGUserData

/** Told how a switch to another account ended. */
interface SwitchAccountListener {
    fun onSwitchSuccess(userData: QGUserData)
    fun onSwitchFailure(errorCode: Int, message: String)
    fun onSwitchCancelled()
}
