/*
 * Starts the in-app and subscription product lookups for one resolve-offers response. Their
 * handlers share one results list and two completion flags, so onProductsLoaded runs once both
 * sides have finished, whether through success or error. A side with no IDs is marked finished at
 * once instead of being queried. The start time taken here is passed to both success handlers.
 */
package paywall3

import android.os.SystemClock
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getProductsWith
import com.white.light.valvora.iap.net.ResolveOffersResponse
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import kotlin.jvm.internal.Ref

class ResolveOffersTask(
    private val response: ResolveOffersResponse,
    private val listener: PaywallListener
) : () -> Unit {

    override fun invoke() {
        val results = ArrayList<PaywallProductInfo>()
        // 两类查询各自完成后置位；另一类也已完成时才回调 onProductsLoaded
        val inAppCallbackReturned = Ref.BooleanRef()
        val subsCallbackReturned = Ref.BooleanRef()

        val startTime = SystemClock.elapsedRealtime()

        // 先查内购
        val rechargeProducts = response.recharges ?: emptyList()
        val inAppIds = rechargeProducts.map { it.thirdProductId }
        // An empty in-app list counts as already finished, so the subscription section below can
        // deliver without waiting for it.
        inAppCallbackReturned.element = inAppIds.isEmpty()
        if (inAppIds.isNotEmpty()) {
            Purchases.sharedInstance.getProductsWith(
                inAppIds,
                ProductType.INAPP,
                InAppErrorHandler(listener, results, inAppCallbackReturned, subsCallbackReturned),
                InAppSuccessHandler(rechargeProducts, inAppCallbackReturned, subsCallbackReturned, listener, results, startTime)
            )
        } else if (subsCallbackReturned.element) {
            listener.onProductsLoaded(results, false)
        }

        // 再查订阅
        val subscriptionProducts = response.subscribes ?: emptyList()
        val subsIds = subscriptionProducts.map { it.thirdProductId }
        // When both lists are empty, the in-app flag is already true, so the branch below delivers
        // an empty list with hideSubs false.
        subsCallbackReturned.element = subsIds.isEmpty()
        if (subsIds.isNotEmpty()) {
            Purchases.sharedInstance.getProductsWith(
                subsIds,
                ProductType.SUBS,
                SubsErrorHandler(listener, results, subsCallbackReturned, inAppCallbackReturned),
                SubsSuccessHandler(subscriptionProducts, subsCallbackReturned, inAppCallbackReturned, listener, results, startTime)
            )
        } else if (inAppCallbackReturned.element) {
            listener.onProductsLoaded(results, false)
        }
    }
}
