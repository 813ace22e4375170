package app.network

import functions.Function3
import com.white.light.popkon.network.ApiResponse
import com.white.light.popkon.network.ApiResult

object NonNullResultMapper : Function3<ApiResponse<*>, ApiResult<*>?> {

    override fun apply(it: ApiResponse<*>): ApiResult<*>? {
        // Delegates to toApiResultNonNull; the result may still be null per this signature.
        return it.toApiResultNonNull()
    }
}
