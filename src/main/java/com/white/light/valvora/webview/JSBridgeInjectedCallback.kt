/*
 * Logs a debug line when the bridge-injection script reports back, ignoring the returned value
 * itself.
 */
package com.white.light.valvora.webview

import android.webkit.ValueCallback

import app.log.Logger3

// JS Bridge 的注入
class JSBridgeInjectedCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        Logger3.d("JSBridge", 12, "JSBridge injected successfully", onlineDebug = false)
    }
}
