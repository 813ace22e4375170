package player.video

import io.reactivex.rxjava3.functions.Function as b_2
import io.reactivex.rxjava3.core.Single
import com.white.light.valvora.network.ApiResponse
import com.white.light.valvora.network.ApiResult

// Unwraps a success that holds the server's ApiResponse into the result of that response; any
// other result passes through.
object ResponseMapper : b_2<ApiResult<*>, ApiResult<*>> {
    /**
     * A response with a non-zero code or no data becomes an error result.
     */
    override fun apply(t: ApiResult<*>): ApiResult<*> {
        return if (t is ApiResult.Success<*>) {
            (t.data as? ApiResponse<*>)?.toApiResult() ?: ApiResult.Success(t.data)
        } else {
            t
        }
    }
}

/** The API's Single of ApiResponse, made safe by toSafeSingle, as a result of the response's data. */
@Suppress("UNCHECKED_CAST")
fun <T> Single<ApiResult<ApiResponse<T>>>.unwrapResponse(): Single<ApiResult<T>> =
    map { ResponseMapper.apply(it) as ApiResult<T> }
