/*
 * On an authentication failure while fetching activity products, logs the throwable's message and
 * tells the listener onEmpty.
 */
package paywall3

import app.log.Logger3

internal class ActivityProductsAuthErrorCallback(
    private val callback: PaywallListener
) : (Throwable) -> Unit {
    
    override fun invoke(throwable: Throwable) {
        Logger3.log("PaywallRepository", "fetchActivityProducts onUnAuthenticated: ${throwable.message}")
        callback.onEmpty()
    }
}
