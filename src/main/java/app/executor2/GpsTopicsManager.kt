/*
 * Holds a shared initialization flag and a thread pool that is created lazily.
 */
package app.executor2

import java.util.concurrent.atomic.AtomicBoolean

object GpsTopicsManager {
    private val TAG = GpsTopicsManager::class.java.toString()

    val initialized = AtomicBoolean(false)

    val threadPool by lazy(ThreadPoolFactory)
}
