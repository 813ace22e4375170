package app.login.impl

import com.white.light.valvora.jsb.impl.`DeleteAccountHandler$handle$1`

/**
 * Always reports code -1. The message is null if the throwable has none.
 */
class DeleteAccountErrorHandler(
    private val callback: `DeleteAccountHandler$handle$1`
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        callback.onError(-1, error.message)
    }
}
