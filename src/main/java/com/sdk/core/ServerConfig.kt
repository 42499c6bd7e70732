package com.sdk.core

/**
 * Where the account server lives. The start and the tests point it at the local server.
 */
object ServerConfig {
    @JvmStatic
    var baseUrl: String = ""
}
