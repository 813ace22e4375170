/*
 * Handles one registered method: it gets raw string params and replies through the callback.
 */
package com.white.light.valvora.webview

interface JSBridgeHandler {
    fun handle(params: String, callback: JSBridgeCallback)
}
