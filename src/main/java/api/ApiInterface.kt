/*
 * Retrofit declarations: each GET returns an RxJava Single that emits the raw answer envelope,
 * leaving success checks and unwrapping to callers.
 */
package api

import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.network.ApiResponse
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET

/** The profile tab's reads on the backend: the signed-in user and the wallet. */
interface ApiInterface {
    @GET("user/info/v1")
    fun userInfoRequest(): Single<ApiResponse<ProfileBase.UserInfoData>>

    @GET("user/wallet/v1")
    fun walletRequest(): Single<ApiResponse<ProfileBase.ProfileWallet>>
}
