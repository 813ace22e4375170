/*
 * Bridges an RxJava error callback to a coroutine: each Throwable received resumes the held
 * continuation as a failure.
 */
package app.network

import io.reactivex.rxjava3.functions.Consumer
import kotlin.coroutines.Continuation as Continuation2

/**
 * 以异常结果恢复挂起的协程
 */
class ErrorConsumer2<T>(private val continuation: Continuation2<T>) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        continuation.resumeWith(Result.failure(error))
    }
}
