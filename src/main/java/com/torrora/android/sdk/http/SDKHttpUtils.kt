package com.torrora.android.sdk.http

import com.priretia.ApiError
import com.priretia.DataManager
import com.priretia.HttpCallback
import com.sdk.core.ServerConfig
import kr.mibemex.ive_run_sdk.http.HttpRequester
import kr.mibemex.ive_run_sdk.http.Request
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Posts form parameters to the account server through HttpRequester. A reply whose "code" is not
 * 0 is a failure carrying the reply's "message".
 */
object SDKHttpUtils {
    fun request(path: String, params: Map<String, Any?>, callback: HttpCallback<JSONObject>) {
        // Product, device and session go with every call; the caller's own values win.
        val all = linkedMapOf<String, Any?>(
            "productCode" to DataManager.productCode,
            "deviceId" to DataManager.deviceId,
            "token" to DataManager.authToken
        )
        all.putAll(params)
        val body = all.entries.filter { it.value != null }
            .joinToString("&") { it.key + "=" + URLEncoder.encode(it.value.toString(), "UTF-8") }
        HttpRequester.sendAsync(Request(ServerConfig.baseUrl + path, "POST", body), object : HttpRequester.Callback {
            override fun onSuccess(request: Request, responseCode: Int, result: JSONObject) {
                val code = result.optInt("code", -1)
                if (code == 0) callback.onSuccess(result)
                else callback.onFailed(ApiError(code, result.optString("message")))
            }

            override fun onFailure(request: Request, responseCode: Int, result: String?) {
                callback.onFailed(ApiError(responseCode, result))
            }
        })
    }

    fun post(path: String, params: Map<String, Any?>, callback: HttpCallback<JSONObject>) =
        request(path, params, callback)
}
