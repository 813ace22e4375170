/*
 * Reads a value stored for the web page by looking up the JSON payload's "key" in JbsKV and
 * returning it as {"value": ...}, with an empty string when nothing is stored.
 */
package com.white.light.valvora.jsb.impl

import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import org.json.JSONObject

class GetStorageHandler : JSBridgeHandler {
    override fun handle(data: String, callback: JSBridgeCallback) {
        try {
            val json = JSONObject(data)
            if (json.has("key")){
                val key = json.getString("key")
                val value = JbsKV.getInstance().getStore(key)
                val result : HashMap<String, String> = hashMapOf()
                result["value"] = value
                callback.onResult(
                    JSCallbackResult(
                        0,
                        "success",result
                    )
                )
            }
        } catch (e: Exception) {
            // Malformed JSON or a failed read is reported with code -4 and the exception message.
            callback.onError(
                JSCallbackResult(
                    -4,
                    e.message
                )
            )
        }
    }
}
