/*
 * Runs the code-based login. It builds the request, subscribes to the login call and returns as
 * soon as the subscription is made, and the results arrive later on the main thread.
 */
package app.login.impl

import app.log.Logger3
import app.login.ThirdPartyLoginHandler
import com.white.light.valvora.login.service.LoginServiceImpl
import com.white.light.valvora.network.toSafeSingle
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver

suspend fun loginTT(
    adid: String,
    oaid: String?,
    impl: LoginServiceImpl,
    callback: ThirdPartyLoginHandler.LoginResultListener?
) {
    Logger3.d("login-event-flow", "start login api request")
    // adid is later passed in as the account, so any non-empty adid marks the login as remembered.
    val request = LoginRequestBuilder.buildTT(adid, oaid)
    // 发起登录请求，并在成功后保存登录信息，失败则回调错误信息
    impl.api.login(request).toSafeSingle().observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            ConsumerSingleObserver(
                LoginResultConsumer(impl, adid, callback, request),
                LoginErrorConsumer(impl, request, callback)
            )
        )
}
