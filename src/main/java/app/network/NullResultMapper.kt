package app.network

import functions.Function3
import com.white.light.popkon.network.ApiResponse
import com.white.light.popkon.network.ApiResult

object NullResultMapper : Function3<ApiResponse<*>, ApiResult<*>?> {

    override fun apply(response: ApiResponse<*>): ApiResult<*>? {
        // Delegates to toApiResultIsNull; used where a null body is an expected outcome.
        return response.toApiResultIsNull()
    }
}
