/*
 * A function object given to lazy, where each call creates a new cached thread pool.
 */
package app.executor2

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadPoolFactory : () -> ExecutorService {
    override fun invoke(): ExecutorService = Executors.newCachedThreadPool()
}
