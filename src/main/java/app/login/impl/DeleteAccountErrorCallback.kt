/*
 * Error lambda for account deletion that reports -1 and the throwable's message, ignoring the code
 * it is passed.
 */
package app.login.impl

import app.callback.LoginCallback

class DeleteAccountErrorCallback(
    private val callback: LoginCallback<*>?
) : (Throwable, Int?) -> Unit {
    override fun invoke(error: Throwable, code: Int?) {
        callback?.onError(-1, error.message)
    }
}
