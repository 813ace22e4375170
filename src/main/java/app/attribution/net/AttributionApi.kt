package app.attribution.net

import X9.j_2
import com.white.light.valvora.attribution.AttributionAdData
import com.white.light.valvora.attribution.net.BindAfIdRequest
import com.white.light.valvora.attribution.net.LandingRequest
import com.white.light.valvora.network.ApiResponse
import wb.a_2
import wb.o_2

/**
 * Both calls return ApiResponse-wrapped payloads; bindAfId has no data to return, so its payload
 * type is Void.
 */
interface AttributionApi {
    @o_2("/landing")
    fun fetchLanding(@a_2 request: LandingRequest): j_2<ApiResponse<AttributionAdData>>

    /**
     * Sends the request to a separate path under /landing, not to /landing itself.
     */
    @o_2("/landing/bind_afid")
    fun bindAfId(@a_2 request: BindAfIdRequest): j_2<ApiResponse<Void>>
}
