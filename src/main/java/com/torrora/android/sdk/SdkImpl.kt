package com.torrora.android.sdk

/** Other names of the SDK state [QGSdk]. */
object SdkImpl {
    @JvmStatic
    val instance: QGSdk get() = QGSdk.instance
}

object SdkManager {
    @JvmStatic
    fun getInstance(): QGSdk = QGSdk.instance
}
