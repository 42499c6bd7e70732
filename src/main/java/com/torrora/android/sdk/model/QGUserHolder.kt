package com.torrora.android.sdk.model

import org.json.JSONObject

/** A login's outcome: stateCode 1 success, 2 cancel, any other failure; toString goes to Unity. */
class QGUserHolder @JvmOverloads constructor(var stateCode: Int = 0, var msg: String? = null) {
    override fun toString(): String = JSONObject().put("stateCode", stateCode).put("msg", msg ?: "").toString()
}
