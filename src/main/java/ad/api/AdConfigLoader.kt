/*
 * Holds a lazily created AdApi service and a concurrent placement cache, and starts the ad
 * load-list request through the shared Rx helpers so that the caller's callbacks receive the
 * outcome.
 */
package ad.api

import callbacks.ErrorConsumer
import callbacks.OnPositiveListener
import com.white.light.valvora.network.NetworkRxUtils
import java.util.concurrent.ConcurrentHashMap
import lazyinit.LazyFactory
import lazyinit.LazyValue
import app.paywall.handlers.AdServiceFactory

object AdConfigLoader {

    /**
     * The service is built on first getValue() call, so merely loading this object makes no
     * network setup.
     */
    val apiService: LazyValue<AdApi> = LazyFactory.create(AdServiceFactory(3))

    val placementCache = ConcurrentHashMap<String, String>()

    fun fetchLoadList(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        NetworkRxUtils.subscribeResult(
            NetworkRxUtils.toSafeSingle(apiService.getValue().fetchAdLoadList()),
            OnPositiveListener(onSuccess, 2),
            ErrorConsumer(onError, 1)
        )
    }

    /**
     * Returns null when nothing has been stored under this placement id.
     */
    fun getCachedPlacement(placementId: String): String? = placementCache[placementId]
}
