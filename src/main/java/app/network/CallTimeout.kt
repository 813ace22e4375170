/*
 * Marks a service method with a per-call timeout that TimeoutCallFactory reads at runtime.
 */
package app.network

import java.util.concurrent.TimeUnit

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class CallTimeout(
    val value: Long,
    val unit: TimeUnit
)
