/*
 * Holds the PushApi in a Lazy, so the first read of api.value builds it and later reads return the
 * same instance.
 */
package pushapi

import app.paywall.handlers.ServiceResolver
import push.PushApi

/** The push API client, made on first use for the current base URL (ServiceResolver's PushApi kind). */
object PushApiHolder {
    @Suppress("UNCHECKED_CAST")
    val api: Lazy<PushApi> = lazy(ServiceResolver(2) as () -> PushApi)
}
