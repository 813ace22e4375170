/*
 * Single shared RxJava mapping function turning an ApiResponse into an ApiResult through
 * toApiResultIsNull.
 */
package app.network

import io.reactivex.rxjava3.functions.Function as Function3
import com.white.light.valvora.network.ApiResponse
import com.white.light.valvora.network.ApiResult

object NullResultMapper : Function3<ApiResponse<*>, ApiResult<*>> {

    override fun apply(response: ApiResponse<*>): ApiResult<*> {
        return response.toApiResultIsNull()
    }
}
