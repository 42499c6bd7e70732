package com.torrora.android.sdk.innerbean

/** Result of an asynchronous read. */
interface DataCallBack<T> {
    fun onSuccess(data: T)
    fun onFailure(message: String)
}
