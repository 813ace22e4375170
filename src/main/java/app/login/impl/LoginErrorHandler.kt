/*
 * Login error lambda for one throwable that forwards code -1 and its message, or does nothing when
 * callback is null.
 */
package app.login.impl

import app.callback.LoginCallback
import com.white.light.valvora.login.model.LoginData

class LoginErrorHandler(
    private val callback: LoginCallback<*>?
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        callback?.onError(-1, error.message)
    }
}
