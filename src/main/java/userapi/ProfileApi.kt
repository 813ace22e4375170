package userapi

import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.SetUserProfileRequest
import com.white.light.valvora.network.ApiResponse
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.POST

/** The profile update on the backend. */
interface ProfileApi {
    /** Sets the auto-unlock (autoplay) switch; answers with the updated user info. */
    @POST("user/profile/v1")
    fun setUserProfile(@Body request: SetUserProfileRequest): Single<ApiResponse<ProfileBase.UserInfoData>>
}
