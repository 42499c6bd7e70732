package com.torrora.android.sdk.http.bean

/** The server's login reply: the session token, the user and any refunds it has not paid again. */
class LoginData {
    var authToken: String? = null
    var userData: UserData? = null
    var tips: String? = null
    var tipsId: Long? = null
    var refundInfo: String? = null
}
