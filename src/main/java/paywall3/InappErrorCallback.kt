/*
 * Handles a failed in-app query. It logs the error, reports it as mapped by
 * PaywallRepository.mapPurchaseError, and marks the in-app half done. If the subscription half has
 * also finished, it reports only a non-empty list and saves nothing.
 */
package paywall3

import com.revenuecat.purchases.PurchasesError
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.iap.paywall.PaywallRepository
import app.log.Logger3
import kotlin.jvm.internal.Ref

internal class InappErrorCallback(
    private val callback: PaywallListener?,
    private val products: MutableList<PaywallProductInfo>,
    private val inappDone: Ref.BooleanRef,
    private val subsDone: Ref.BooleanRef
) : (PurchasesError) -> Unit {
    
    override fun invoke(error: PurchasesError) {
        Logger3.log("PaywallRepository", "fetchStoreProducts getProductsWith INAPP error,$error")
        callback?.onError2(PaywallRepository.mapPurchaseError(error))
        // Set even on failure, so that the subscription callback can still finish when it runs
        // last.
        inappDone.element = true
        val done = inappDone.element && subsDone.element
        if (done) {
            val hasProducts = products.isNotEmpty()
            if (hasProducts) callback?.onProductsLoaded(products, hideSubs = false)
        }
    }
}
