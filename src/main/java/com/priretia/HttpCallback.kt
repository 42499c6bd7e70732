package com.priretia

/**
 * Result of a server call, delivered on the main thread. onSuccess gets the whole reply envelope.
 */
interface HttpCallback<T> {
    fun onSuccess(result: T)
    fun onFailed(error: ApiError)
}
