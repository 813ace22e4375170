package app.attribution.net

import io.reactivex.rxjava3.core.Single
import com.white.light.valvora.attribution.AttributionAdData
import com.white.light.valvora.attribution.net.BindAfIdRequest
import com.white.light.valvora.attribution.net.LandingRequest
import com.white.light.valvora.network.ApiResponse
import retrofit2.http.Body as a_2
import retrofit2.http.POST as o_2

/**
 * Both calls return ApiResponse-wrapped payloads; bindAfId has no data to return, so its payload
 * type is Void.
 */
interface AttributionApi {
    @o_2("/landing")
    fun fetchLanding(@a_2 request: LandingRequest): Single<ApiResponse<AttributionAdData>>

    /**
     * Sends the request to a separate path under /landing, not to /landing itself.
     */
    @o_2("/landing/bind_afid")
    fun bindAfId(@a_2 request: BindAfIdRequest): Single<ApiResponse<Void>>
}
