/*
 * Relays a login request from a web page by sending a login broadcast tagged "H5" through
 * LoginService, then reports success.
 */
package com.white.light.valvora.jsb.impl

import android.content.Context
import com.white.light.valvora.DramaApplication
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import appcontext.AppContextHolder
import locator.ServiceLocator
import app.login.impl.LoginService

class LoginHandler : JSBridgeHandler {
    
    override fun handle(data: String, callback: JSBridgeCallback) {
        try {
            val app: DramaApplication? = AppContextHolder.dramaApplication
            // Prefers the application context of DramaApplication and falls back to the plain
            // application. If neither is set, the thrown exception is returned as a -4 error.
            val context: Context = if (app != null) {
                app.applicationContext
            } else {
                AppContextHolder.application
                    ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")
            }
            val service = ServiceLocator.get(LoginService::class.java)
            // When no LoginService is registered, the broadcast is skipped but success is still
            // reported.
            service?.sendLoginBroadcast(context, "H5")
            callback.onResult(JSCallbackResult(0, "success"))
        } catch (e: Exception) {
            callback.onError(
                JSCallbackResult(
                    -4,
                    e.message
                )
            )
        }
    }
}
