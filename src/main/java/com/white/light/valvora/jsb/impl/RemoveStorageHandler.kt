/*
 * Deletes one entry from the JbsKV store for a web-page bridge call, taking the key from the JSON
 * payload and answering success after removal.
 */
package com.white.light.valvora.jsb.impl

import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import org.json.JSONObject

class RemoveStorageHandler : JSBridgeHandler {

    override fun handle(data: String, callback: JSBridgeCallback) {
        try {
            // Malformed JSON throws here and is answered with -4 and the exception message.
            val jsonObject = JSONObject(data)
            if (jsonObject.has("key")) {
                val key = jsonObject.getString("key")
                JbsKV.getInstance().remove(key)
                callback.onResult(JSCallbackResult(0, "success"))
            }
        } catch (e: Exception) {
            callback.onError(JSCallbackResult(-4, e.message))
        }
    }
}
