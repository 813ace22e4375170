package app.network

import app.coroutines.Continuation2
import app.rx.Consumer

/**
 * 以成功结果恢复挂起的协程
 */
class ResponseConsumer<T>(private val continuation: Continuation2<T>) : Consumer<T> {
    /**
     * Resumes the continuation with a success result.
     */
    override fun accept(response: T) {
        continuation.resumeWith(Result.success(response))
    }
}
