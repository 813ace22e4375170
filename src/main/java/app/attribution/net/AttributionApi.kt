/*
 * Retrofit calls that post a request body to the landing endpoints and emit one ApiResponse each.
 */
package app.attribution.net

import io.reactivex.rxjava3.core.Single
import com.white.light.valvora.attribution.AttributionAdData
import com.white.light.valvora.attribution.net.BindAfIdRequest
import com.white.light.valvora.attribution.net.LandingRequest
import com.white.light.valvora.network.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface AttributionApi {
    /**
     * A path with a leading slash resolves against the base URL's host root and drops any path in
     * the base URL.
     */
    @POST("/landing")
    fun fetchLanding(@Body request: LandingRequest): Single<ApiResponse<AttributionAdData>>

    @POST("/landing/bind_afid")
    fun bindAfId(@Body request: BindAfIdRequest): Single<ApiResponse<Void>>
}
