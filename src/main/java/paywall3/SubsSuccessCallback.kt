/*
 * Handles the store's answer to the subscription query. It matches each server subscription
 * product to the store product with the same Google product ID, converts the pair with
 * PaywallRepository.toSubscriptionInfo, and appends the result to the shared list. It then marks
 * the subscription half done, and it reports and saves the list only if the in-app half has
 * finished too.
 */
package paywall3

import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.googleProduct
import com.white.light.valvora.iap.net.PaywallDetailResponse
import com.white.light.valvora.iap.net.PaywallSubscriptionProduct
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.iap.paywall.PaywallRepository
import app.log.Logger3
import app.payment.Scene
import kotlin.jvm.internal.Ref

internal class SubsSuccessCallback(
    private val subscriptionProducts: List<PaywallSubscriptionProduct>?,
    private val subsDone: Ref.BooleanRef,
    private val inappDone: Ref.BooleanRef,
    private val callback: PaywallListener?,
    private val products: MutableList<PaywallProductInfo>,
    private val detailResponse: PaywallDetailResponse,
    private val requestTime: Long
) : (List<StoreProduct>) -> Unit {
    
    override fun invoke(storeProducts: List<StoreProduct>) {
        
        Logger3.d("PaywallRepository", 12, "fetchStoreProducts getProductsWith SUBS success," + storeProducts.size, false)
        // Store products without Google data are dropped; when IDs repeat, the last one is kept.
        val byId = storeProducts.mapNotNull { sp ->
            val gp = sp.googleProduct
            gp?.productId?.let { id -> id to sp }
        }.toMap()

        // Server order is kept, and subscriptions the store did not return are skipped.
        for (sub in subscriptionProducts.orEmpty()) {
            val sp = byId[sub.thirdProductId] ?: continue
            val paywall = Scene.Paywall(
                detailResponse.paywallId,
                detailResponse.version,
                detailResponse.checksum,
                sub.activityInfo?.let { ai ->
                    Scene.Activity(ai.activityId, ai.activityInstanceId)
                }
            )
            // requestTime is the elapsedRealtime taken before both queries were sent, not the time
            // this response arrived.
            products.add(PaywallRepository.toSubscriptionInfo(sub, sp, paywall, requestTime))
        }
        subsDone.element = true
        val done = inappDone.element && subsDone.element
        if (done) {
            callback?.onProductsLoaded(products, hideSubs = false)
            PaywallRepository.savePaywallProducts(products)
        }
    }
}
