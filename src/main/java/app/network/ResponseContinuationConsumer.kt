/*
 * RxJava consumer bridging to a coroutine: each received ApiResult resumes the waiting
 * continuation, so it expects one value only.
 */
package app.network

import io.reactivex.rxjava3.functions.Consumer
import com.white.light.valvora.network.ApiResult
import kotlin.coroutines.Continuation as Continuation2
import kotlin.coroutines.resume

class ResponseContinuationConsumer<T>(
    private val continuation: Continuation2<ApiResult<T?>>
) : Consumer<ApiResult<T?>> {

    override fun accept(response: ApiResult<T?>) {
        continuation.resume(response)
    }
}
