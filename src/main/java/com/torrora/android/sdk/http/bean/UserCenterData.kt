package com.torrora.android.sdk.http.bean

/** User-centre data the server may send; nothing reads its fields yet. */
class UserCenterData
