package app.login.impl

import app.log.Logger3
import app.login.ThirdPartyLoginHandler
import com.white.light.valvora.login.service.LoginServiceImpl
import com.white.light.valvora.network.toSafeSingle

/**
 * Suspends while the device id is awaited inside buildTT, before any request is sent.
 */
suspend fun loginTT(
    adid: String,
    oaid: String?,
    impl: LoginServiceImpl,
    callback: ThirdPartyLoginHandler.LoginResultListener
) {
    Logger3.d("login-event-flow", "start login api request")
    // The same request object is passed to both consumers so their error logs describe exactly
    // what was sent.
    val request = LoginRequestBuilder.buildTT(adid, oaid)
    // 发起登录请求，并在成功后保存登录信息，失败则回调错误信息
    ia.e_2(impl.api.login(request).toSafeSingle(), W9.a_2.a())
        .a(
            ea.a_2(
                LoginResultConsumer(impl, adid, callback, request),
                LoginErrorConsumer(impl, request, callback)
            )
        )
}
