/*
 * RxJava error consumer that resumes a waiting coroutine with ApiResult.Error carrying the
 * throwable and no code, instead of throwing.
 */
package com.white.light.valvora.network

import io.reactivex.rxjava3.functions.Consumer
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class ContinuationErrorConsumer<T>(
    private val continuation: CancellableContinuation<ApiResult<T>>,
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        continuation.resume(ApiResult.Error(throwable, null))
    }
}
