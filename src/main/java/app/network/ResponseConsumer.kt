/*
 * Bridges an RxJava success callback to a coroutine: each value received resumes the held
 * continuation with it.
 */
package app.network

import io.reactivex.rxjava3.functions.Consumer
import kotlin.coroutines.Continuation as Continuation2

/**
 * 以成功结果恢复挂起的协程
 */
class ResponseConsumer<T : Any>(private val continuation: Continuation2<T>) : Consumer<T> {
    override fun accept(response: T) {
        continuation.resumeWith(Result.success(response))
    }
}
