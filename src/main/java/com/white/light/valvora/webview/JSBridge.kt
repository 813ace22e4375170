/*
 * Declares a two-way bridge: native handlers are registered by method name, and JavaScript calls
 * can take an optional reply callback.
 */
package com.white.light.valvora.webview

interface JSBridge {

    fun registerHandler(method: String, handler: JSBridgeHandler)

    fun unregisterHandler(method: String)

    fun callJS(method: String, params: Any?, callback: JSBridgeCallback? = null)

    fun callNative(method: String,key: String,value: String)
}
