package app.login.impl

import com.white.light.valvora.jsb.impl.`DeleteAccountHandler$handle$1`

/**
 * The code argument is dropped, so the callback sees -1 whatever the server returned.
 */
class DeleteAccountErrorCallback(
    private val callback: `DeleteAccountHandler$handle$1`
) : (Throwable, Int?) -> Unit {
    override fun invoke(error: Throwable, code: Int?) {
        callback.onError(-1, error.message)
    }
}
