/*
 * RxJava error consumer for one login request. The listener gets -1 and the message first, then
 * one error log is written locally and another is reported as an exception.
 */
package app.login.impl

import app.log.Logger2
import app.log.Logger3
import app.login.ThirdPartyLoginHandler
import com.white.light.valvora.login.model.LoginRequest
import com.white.light.valvora.login.service.LoginServiceImpl
import io.reactivex.rxjava3.functions.Consumer

class LoginErrorConsumer(
    private val impl: LoginServiceImpl,
    private val request: LoginRequest,
    private val callback: ThirdPartyLoginHandler.LoginResultListener?
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // Both logs use the same request and throwable with a null code, and only the final flag
        // differs.
        val alog = LoginServiceImpl.buildErrorLog(request, throwable, null, false)
        val slog = LoginServiceImpl.buildErrorLog(request, throwable, null, true)
        callback?.onError(-1, throwable.message)
        Logger3.e("login-event-flow", alog, throwable)
        Logger2.reportException(slog, "auto-login-failure", false)
    }
}
