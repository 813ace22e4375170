package app.clipboard

import com.white.light.valvora.attribution.AttributionAdData
import com.white.light.valvora.network.ApiResult
import com.white.light.valvora.network.ApiResult.Error as ApiResultError
import com.white.light.valvora.network.ApiResult.Success as ApiResultSuccess
import com.white.light.valvora.network.ApiResult.SuccessWithNullData as ApiResultSuccessWithNullData
import com.white.light.valvora.network.ApiResult.UnAuthenticated as ApiResultUnAuthenticated

import errors.NonRetryableException

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * Turns retryable API errors into stream errors so retryWhen can catch them. Every other result
 * passes through unchanged as a success.
 */
object LandingResponseMapper : Function<ApiResult<AttributionAdData?>, Single<ApiResult<AttributionAdData?>>> {
    override fun apply(result: ApiResult<AttributionAdData?>): Single<ApiResult<AttributionAdData?>> {
        return when (result) {
            is ApiResultSuccess -> Single.just(result)
            is ApiResultSuccessWithNullData -> Single.just(result)
            is ApiResultUnAuthenticated -> Single.just(result)
            is ApiResultError -> {
                val code = result.code
                val exception = result.exception
                // Only errors with a code are retried, unless they are non-retryable or code 930002
                if (code == null ||
                    exception is NonRetryableException ||
                    exception.cause is NonRetryableException ||
                    code == 930002
                ) {
                    Single.just(result)
                } else {
                    // Wrapping the result keeps it attached to the error for the retry logic.
                    Single.error(AttributionHolder.ApiErrorException(result))
                }
            }
        }
    }
}
