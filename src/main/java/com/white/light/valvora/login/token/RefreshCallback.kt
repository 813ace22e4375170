/*
 * Adapts a login callback into one completion function: an error becomes a logged RuntimeException
 * passed to completion, and any result, even null, completes with null.
 */
package com.white.light.valvora.login.token

import app.log.Logger3 as Logger
import app.callback.LoginCallback
import com.white.light.valvora.login.model.LoginData

class RefreshCallback(
    private val completion: (Throwable?) -> Unit
) : LoginCallback<LoginData> {

    override fun onError(code: Int, message: String?) {
        val ex = RuntimeException("Token refresh failed, code=$code, msg=${message.orEmpty()}")
        Logger.logError("TokenRefreshTask", ex.message ?: "Token refresh failed")
        completion(ex)
    }

    override fun onResult(data: LoginData?) {
        completion(null)
    }
}
