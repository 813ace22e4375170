package app.network

import functions.Consumer
import com.white.light.popkon.network.ApiResult
import continuations.Continuation2
import kotlin.coroutines.resume

class ResponseContinuationConsumer<T>(
    private val continuation: Continuation2<ApiResult<T?>>
) : Consumer<ApiResult<T?>> {

    override fun accept(response: ApiResult<T?>) {
        // Resumes normally with the result; errors inside ApiResult do not throw here.
        continuation.resume(response)
    }
}
