/*
 * Lets the page call a native handler that calls back into the page's JS function `jsMethod` with
 * the same data. The result or error from JS is relayed unchanged to the caller's callback. The
 * WebView is held weakly.
 */
package com.white.light.valvora.jsb.impl

import com.white.light.valvora.webview.BridgeWebView
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import java.lang.ref.WeakReference

class CallJSHandler(private val webViewRef: WeakReference<BridgeWebView>) : JSBridgeHandler {

    override fun handle(data: String, callback: JSBridgeCallback) {
        val webView = webViewRef.get()
        // A collected WebView is reported as error code -1.
        if (webView != null) {
            webView.callJS("jsMethod", data, object : JSBridgeCallback {
                override fun onError(error: JSCallbackResult) {
                  callback.onError(error)
                }
                override fun onResult(result: JSCallbackResult) {
                    callback.onResult(result)
                }

            })
        } else {
            callback.onError(JSCallbackResult(-1, "WebView已被销毁"))
        }
    }
}
