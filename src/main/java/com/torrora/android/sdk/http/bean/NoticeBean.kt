package com.torrora.android.sdk.http.bean

/** A notice from the server; nothing reads its fields yet. */
class NoticeBean
