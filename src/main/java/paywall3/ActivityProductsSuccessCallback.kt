/*
 * Handles a successful activity-offers response. It logs the response, then calls
 * PaywallRepository.ensureInitialized with a ResolveOffersTask for that response and listener as
 * onSuccess, and a PaywallEmptyCallback for the same listener as onFailure.
 */
package paywall3

import app.log.Logger3
import app.widgets.PaywallEmptyCallback
import com.white.light.valvora.iap.net.ResolveOffersResponse
import com.white.light.valvora.iap.paywall.PaywallRepository

internal class ActivityProductsSuccessCallback(
    private val callback: PaywallListener
) : (ResolveOffersResponse) -> Unit {
    
    override fun invoke(response: ResolveOffersResponse) {
        Logger3.logWithLevel(
            "PaywallRepository",
            12,
            "fetchActivityProducts Success: $response",
            false
        )
        PaywallRepository.ensureInitialized(
            tag = "fetchActivityProducts",
            onSuccess = ResolveOffersTask(response, callback),
            onFailure = PaywallEmptyCallback(callback, 2)
        )
    }
}
