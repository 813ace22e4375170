/*
 * Error callback for the subscription query, mirroring the in-app handler. It marks subscriptions
 * finished, reports the mapped error, and delivers the collected results if the in-app side has
 * already finished.
 */
package paywall3

import app.log.Logger3
import com.revenuecat.purchases.PurchasesError
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.iap.paywall.PaywallRepository
import kotlin.jvm.internal.Ref

internal class SubsErrorHandler(
    private val listener: PaywallListener,
    private val results: ArrayList<PaywallProductInfo>,
    private val subsFailed: Ref.BooleanRef,
    private val otherReady: Ref.BooleanRef,
) : (PurchasesError) -> Unit {

    override fun invoke(error: PurchasesError) {
        Logger3.e("PaywallRepository", "fetchActivityProducts getProductsWith SUBS error,$error")
        subsFailed.element = true
        listener.onError2(PaywallRepository.mapPurchaseError(error))
        // The listener can receive both an error and a list. Here the list holds only what the
        // in-app side appended, which is empty if that side also failed.
        if (otherReady.element) listener.onProductsLoaded(results, false)
    }
}
