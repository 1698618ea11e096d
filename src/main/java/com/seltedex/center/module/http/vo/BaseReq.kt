/*
 * Builds the parameter map for a model/method call, serializing args to JSON ("{}" when null) and
 * hashing model, method, args, Unix time and a key into the secret field.
 */
package com.seltedex.center.module.http.vo

import com.google.gson.Gson
import com.seltedex.center.util.Utils

data class BaseReq(
    val model: String,
    val method: String,
    val args: Map<String, String>?
) {

    fun createRequestParams(): Map<String, String> {
        val params = mutableMapOf<String, String>()
        // Whole seconds; the same value is both signed and sent as unixtime.
        val unixtime = System.currentTimeMillis() / 1000
        val argsJson = if (args != null) Gson().toJson(args) else "{}"

        // 签名原文：model/method/args/时间戳/密钥
        val raw = "$model/$method/$argsJson/$unixtime/YOUR_CLOUD_API_KEY"
        val secret = Utils.MD5Encode(raw, "")

        params["unixtime"] = unixtime.toString()
        params["model"] = model
        params["method"] = method
        params["args"] = argsJson
        params["secret"] = secret ?: ""

        return params
    }
}
