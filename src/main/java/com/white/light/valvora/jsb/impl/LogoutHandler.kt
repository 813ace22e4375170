/*
 * Logs the user out through LoginService and forwards the outcome to the web page.
 */
package com.white.light.valvora.jsb.impl

import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import locator.ServiceLocator
import app.callback.LoginCallback
import app.login.impl.LoginService

class LogoutHandler : JSBridgeHandler {
    override fun handle(data: String, callback: JSBridgeCallback) {
        val service = ServiceLocator.get(LoginService::class.java)
        service?.logout(object : LoginCallback<LoginData> {
            override fun onResult(resultData: LoginData?) {
                // Success is reported regardless of the returned LoginData, which may be null.
                callback.onResult(JSCallbackResult(0,"success"))
            }

            override fun onError(code: Int, message: String?) {
                // The service's own error code is dropped; the page always sees -4 with the
                // message.
                callback.onError(JSCallbackResult(-4,message))
            }
        })
    }
}
