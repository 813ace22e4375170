/*
 * Holds the outcome of a bridge call: a status code, an optional message and an optional payload.
 */
package com.white.light.valvora.webview

data class JSCallbackResult(
    val code: Int,
    val message: String?,
    val data: Any? = null
)
