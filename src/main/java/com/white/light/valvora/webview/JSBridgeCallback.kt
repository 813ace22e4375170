/*
 * Receives the outcome of a bridge call, success or error, as a JSCallbackResult.
 */
package com.white.light.valvora.webview

interface JSBridgeCallback {
    fun onResult(result: JSCallbackResult)

    fun onError(result: JSCallbackResult)
}
