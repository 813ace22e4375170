/*
 * Process-wide interceptor list; copy-on-write allows adding entries while clients iterate it.
 */
package network

import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Interceptor

/** Interceptors that clients built with NetworkConfig.debug add after the config's own. */
object DebugInterceptors {
    val interceptors = CopyOnWriteArrayList<Interceptor>()
}
