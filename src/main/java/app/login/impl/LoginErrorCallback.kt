/*
 * Two-argument login error lambda: whatever code arrives, the callback gets -1 with the message,
 * and nothing happens when there is no callback.
 */
package app.login.impl

import app.callback.LoginCallback
import com.white.light.valvora.login.model.LoginData

class LoginErrorCallback(
    private val callback: LoginCallback<*>?
) : (Throwable, Int?) -> Unit {
    override fun invoke(error: Throwable, code: Int?) {
        callback?.onError(-1, error.message)
    }


}
