package com.priretia

/**
 * A refused or failed server call: the reply's code and message, or the HTTP or local error code
 * with the raw text.
 */
class ApiError(val code: Int, val message: String?) {
    /** The text to show; never null. */
    val errorMessage: String
        get() = if (message.isNullOrEmpty()) "Request failed ($code)" else message
}
