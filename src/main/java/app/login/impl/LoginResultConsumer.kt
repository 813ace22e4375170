/*
 * Handles the result of a login call that has already been wrapped as an ApiResult. Success saves
 * the login data through LoginServiceImpl. Null data, unauthenticated answers and other errors
 * each report -1 to the listener. The two failure branches also log a warning locally and report
 * an exception, both built from the request.
 */
package app.login.impl

import app.log.Logger2
import app.log.Logger3
import app.login.ThirdPartyLoginHandler
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.login.model.LoginRequest
import com.white.light.valvora.login.service.LoginServiceImpl
import com.white.light.valvora.network.ApiResult
import io.reactivex.rxjava3.functions.Consumer

class LoginResultConsumer(
    private val impl: LoginServiceImpl,
    private val account: String,
    private val callback: ThirdPartyLoginHandler.LoginResultListener?,
    private val request: LoginRequest
) : Consumer<ApiResult<LoginData>> {
    override fun accept(result: ApiResult<LoginData>) {
        when (result) {
            is ApiResult.Success -> {
                val data = result.data
                // Remember is true only for a non-empty account. An empty one passes null rather
                // than false, so "" gives null.
                val shouldRemember = if (account.isNotEmpty()) true else null
                impl.saveLoginData(data, shouldRemember, callback)
                Logger3.d("login-event-flow", "login success:${data.userId}")
                val finished = true
                if (finished) {
                    impl.loginFlow
                }
            }

            is ApiResult.SuccessWithNullData -> {
                // A successful call that carries no data counts as a failure, but it is only
                // logged as a warning and not reported.
                callback?.onError(-1, "login api success with null data")
                Logger3.w("login-event-flow", "login api success but data is null")
            }

            is ApiResult.UnAuthenticated -> {
                val throwable = result.exception
                // Unauthenticated answers carry no code, so these logs get null where the error
                // branch passes result.code.
                val alog = LoginServiceImpl.buildErrorLog(request, throwable, null, false)
                val slog = LoginServiceImpl.buildErrorLog(request, throwable, null, true)
                callback?.onError(-1, throwable.message)
                Logger3.w("login-event-flow", alog)
                Logger2.reportException(slog, "auto-login-failure", false)
            }

            is ApiResult.Error -> {
                val code = result.code
                val throwable = result.exception
                val alog = LoginServiceImpl.buildErrorLog(request, throwable, code, false)
                val slog = LoginServiceImpl.buildErrorLog(request, throwable, code, true)
                // The listener gets -1, not the code the result carries.
                callback?.onError(-1, throwable.message)
                Logger3.w("login-event-flow", alog)
                Logger2.reportException(slog, "auto-login-failure", false)
            }

        }
    }
}
