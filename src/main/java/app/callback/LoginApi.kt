/*
 * The raw requests emit the envelope, and the default methods map it through checked and data, so
 * a failure reaches subscribers as the Single's error. data adds an IllegalStateException for a
 * success answer without data, while deleteAccount checks only the code and falls back to Unit.
 */
package app.callback

import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.login.model.LoginRequest
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.network.ApiResponse
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The backend's login, profile and wallet API (Retrofit), which LazyServiceSupplier(3) creates for
 * LoginServiceImpl. The requests answer in the backend's envelope; login, fetchUserInfo,
 * fetchWallet, deleteAccount and loadUserInfo give its data: a code other than success fails the
 * Single with the server's message.
 */
interface LoginApi {
    @POST("auth/login/v1")
    fun loginRequest(@Body request: LoginRequest): Single<ApiResponse<LoginData>>

    @GET("user/info/v1")
    fun userInfoRequest(): Single<ApiResponse<ProfileBase.UserInfoData>>

    @GET("user/wallet/v1")
    fun walletRequest(): Single<ApiResponse<ProfileBase.ProfileWallet>>

    @POST("user/delete/v1")
    fun deleteAccountRequest(): Single<ApiResponse<LoginData>>

    /** Logs in with tokens, a third-party token or code, or the device id alone. */
    fun login(request: LoginRequest): Single<LoginData> = loginRequest(request).map { data(it) }

    fun fetchUserInfo(): Single<ProfileBase.UserInfoData> = userInfoRequest().map { data(it) }

    fun fetchWallet(): Single<ProfileBase.ProfileWallet> = walletRequest().map { data(it) }

    /** The account is deleted; an answer without data gives Unit. */
    fun deleteAccount(): Single<Any> = deleteAccountRequest().map { it.checked().data ?: Unit }

    /** The device's own session: a login request that carries only the device id. */
    fun loadUserInfo(request: LoginRequest): Single<LoginData> = loginRequest(request).map { data(it) }

    private fun <T> ApiResponse<T>.checked(): ApiResponse<T> {
        // An empty message falls back to the code: code 500 with "" gives "code=500".
        if (!isSuccess) throw RuntimeException(message.ifEmpty { "code=$code" })
        return this
    }

    private fun <T : Any> data(response: ApiResponse<T>): T =
        response.checked().data ?: throw IllegalStateException("success without data, code=${response.code}")
}
