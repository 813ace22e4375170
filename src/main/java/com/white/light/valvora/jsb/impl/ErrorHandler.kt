/*
 * Answers every bridge call with an error result, code 500 and a fixed message, whatever data
 * arrives.
 */
package com.white.light.valvora.jsb.impl

import androidx.annotation.Keep
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult

@Keep
class ErrorHandler : JSBridgeHandler {
    override fun handle(data: String, callback: JSBridgeCallback) {
        callback.onError(JSCallbackResult(500, "模拟错误发生"))
    }
}
