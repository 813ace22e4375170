/*
 * One-argument error lambda that reports code -1 and the throwable's message to an optional
 * callback.
 */
package app.login.impl

import app.callback.LoginCallback

class DeleteAccountErrorHandler(
    private val callback: LoginCallback<*>?
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        callback?.onError(-1, error.message)
    }
}
