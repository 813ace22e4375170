/*
 * Success callback for the in-app query. It indexes the returned store products by Google product
 * ID and turns each server recharge item with a match into an ActivityOffersCoin appended to the
 * shared results list. It then marks the in-app side done and delivers the list if the
 * subscription side has already finished.
 */
package paywall3

import app.log.Logger3
import payment.ProductType2
import app.payment.Scene
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.googleProduct
import com.white.light.valvora.iap.net.PaywallRechargeProduct
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.iap.paywall.PaywallRepository
import kotlin.jvm.internal.Ref

internal class InAppSuccessHandler(
    private val rechargeProducts: List<PaywallRechargeProduct>,
    private val inAppDone: Ref.BooleanRef,
    private val subsReady: Ref.BooleanRef,
    private val listener: PaywallListener,
    private val results: ArrayList<PaywallProductInfo>,
    private val startTime: Long,
) : (List<StoreProduct>) -> Unit {

    override fun invoke(storeProducts: List<StoreProduct>) {
        Logger3.d(
            "PaywallRepository",
            12,
            "fetchActivityProducts getProductsWith INAPP success,${storeProducts.size}",
            false
        )
        // Store products without a Google product are dropped. If two share an ID, toMap keeps the
        // later one.
        val productMap = storeProducts
            .mapNotNull { product ->
                val googleId = product.googleProduct?.productId ?: return@mapNotNull null
                googleId to product
            }.toMap()
        rechargeProducts.forEach { item ->
            val storeProduct = productMap[item.thirdProductId] ?: return@forEach
            // Every matched item must carry activityInfo, including remainMs further down. Its
            // activityId and activityInstanceId form the activity scene.
            val scene = Scene.Activity(item.activityInfo!!.activityId, item.activityInfo.activityInstanceId)
            results.add(
                PaywallProductInfo.ActivityOffersCoin(
                    item.productId,
                    item.thirdProductId,
                    item.name,
                    item.discribtion,
                    item.currency,
                    PaywallRepository.formatPrice(storeProduct.price),
                    scene,
                    ProductType2.RECHARGE,
                    item.offeringStrategy,
                    item.methods,
                    item.coins,
                    item.vouchers,
                    item.bonus,
                    item.activityInfo.remainMs!!,
                    startTime,
                    item.activityInfo.title
                )
            )
        }
        // The flag is set only after all entries are appended, so whichever callback finishes
        // second delivers both sides together.
        inAppDone.element = true
        if (subsReady.element) listener.onProductsLoaded(results, false)
    }
}
