/*
 * Single shared RxJava mapping function that turns any ApiResponse into an ApiResult for use in
 * map operators.
 */
package app.network

import io.reactivex.rxjava3.functions.Function as Function3
import com.white.light.valvora.network.ApiResponse
import com.white.light.valvora.network.ApiResult

object NonNullResultMapper : Function3<ApiResponse<*>, ApiResult<*>> {

    override fun apply(it: ApiResponse<*>): ApiResult<*> {
        // Delegates to toApiResultNonNull.
        return it.toApiResultNonNull()
    }
}
