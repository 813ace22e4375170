/*
 * Callback that shows an error screen with the given message text.
 */
package com.white.light.valvora.webview

interface ReceiverErrorListener {
    fun showErrorView(message: String)
}
