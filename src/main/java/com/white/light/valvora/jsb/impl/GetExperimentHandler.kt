/*
 * Answers a web page's request for an A/B test value: it checks the JSON payload, looks up key
 * through AbTestManager with the given default and exposure flag, and returns the result under
 * "value".
 */
package com.white.light.valvora.jsb.impl

import com.white.light.valvora.abtest.AbTestManager
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import org.json.JSONObject

class GetExperimentHandler : JSBridgeHandler {
    override fun handle(data: String, callback: JSBridgeCallback) {
        try {
            if (data.isEmpty()) {
                callback.onError(JSCallbackResult(-3, "前端入参不能为空"))
                return
            }

            val json = JSONObject(data)
            val key = json.optString("key")
            val defaultValue = json.opt("defaultValue")
            val isExposure = json.optBoolean("isExposure", true)

            // optString yields "" for a missing key, so the emptiness test catches it too.
            // isExposure must be present even though optBoolean defaults to true, a default used
            // only when its value cannot be read as a boolean. Malformed JSON throws and is
            // reported as -4.
            if (key.isNullOrEmpty() || !json.has("defaultValue") || !json.has("isExposure")) {
                callback.onError(
                    JSCallbackResult(
                        -3, "key、defaultValue、isExposure为必填参数"
                    )
                )
                return
            }

            val result = AbTestManager.getValue(key, defaultValue, isExposure)
            callback.onResult(
                JSCallbackResult(
                    0, "success", mapOf("value" to result)
                )
            )
        } catch (e: Exception) {
            callback.onError(JSCallbackResult(-4, e.message))
        }
    }
}
