/*
 * Writes one key/value pair from a web-page bridge call into the JbsKV store. Both fields are read
 * with getString, so non-string JSON values are converted to text.
 */
package com.white.light.valvora.jsb.impl

import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import org.json.JSONObject

class SetStorageHandler : JSBridgeHandler {

    override fun handle(data: String, callback: JSBridgeCallback) {
        try {
            val jsonObject = JSONObject(data)
            if (jsonObject.has("key") && jsonObject.has("value")) {
                val key = jsonObject.getString("key")
                val value = jsonObject.getString("value")
                // Empty keys or values are not stored, yet the call is still answered with
                // success, as are payloads that lack either field.
                if (key.isNotEmpty() && value.isNotEmpty()) {
                    JbsKV.getInstance().setStore(key, value)
                }
            }
            callback.onResult(JSCallbackResult(0, "success"))
        } catch (e: Exception) {
            callback.onError(JSCallbackResult(-4, e.message))
        }
    }
}
