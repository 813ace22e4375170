/*
 * Shared cached thread pool, created once, whose threads come from NamedThreadFactory.
 */
package app.executor

import app.log.NamedThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadPools {
    val EXECUTOR: ExecutorService = Executors.newCachedThreadPool(NamedThreadFactory())
}
