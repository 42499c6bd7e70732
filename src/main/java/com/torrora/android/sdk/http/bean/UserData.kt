package com.torrora.android.sdk.http.bean

import com.torrora.android.sdk.innerbean.BindInfo

/** The logged-in user as the server describes it. */
class UserData {
    var uid: String = ""
    var displayUid: String? = null
    var username: String? = null
    var token: String? = null
    var openType: String? = null
    var mobile: String? = null
    var isGuest: Boolean = false
    var isNewUser: Boolean = false
    var isPreRegister: Boolean = false
    /** The product wants an invite code from this account before it plays. */
    var needInviteCode: Boolean = false
    var bindInfo: BindInfo? = null
}
