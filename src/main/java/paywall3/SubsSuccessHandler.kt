/*
 * Success callback for the subscription query. It matches the returned store products to the
 * server's subscription items by Google product ID and converts each match through
 * PaywallRepository.toSubscriptionInfo into the shared results list. It then marks subscriptions
 * finished and delivers the list if the in-app side has already finished.
 */
package paywall3

import app.log.Logger3
import app.payment.Scene
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.googleProduct
import com.white.light.valvora.iap.net.PaywallSubscriptionProduct
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.iap.paywall.PaywallRepository
import kotlin.jvm.internal.Ref

internal class SubsSuccessHandler(
    private val subscriptionProducts: List<PaywallSubscriptionProduct>,
    private val subsDone: Ref.BooleanRef,
    private val inAppReady: Ref.BooleanRef,
    private val listener: PaywallListener,
    private val results: ArrayList<PaywallProductInfo>,
    private val startTime: Long,
) : (List<StoreProduct>) -> Unit {

    override fun invoke(storeProducts: List<StoreProduct>) {
        Logger3.d(
            "PaywallRepository",
            12,
            "fetchActivityProducts getProductsWith SUBS success,${storeProducts.size}",
            false
        )
        val productMap = storeProducts
            .mapNotNull { product ->
                val googleId = product.googleProduct?.productId ?: return@mapNotNull null
                googleId to product
            }.toMap()
        subscriptionProducts.forEach { item ->
            val storeProduct = productMap[item.thirdProductId] ?: return@forEach
            val scene = Scene.Activity(item.activityInfo!!.activityId, item.activityInfo.activityInstanceId)
            results.add(
                PaywallRepository.toSubscriptionInfo(item, storeProduct, scene, startTime)
            )
        }
        // If the in-app side is still pending, its handler sees this flag and delivers the list
        // instead.
        subsDone.element = true
        if (inAppReady.element) listener.onProductsLoaded(results, false)
    }
}
