/*
 * Turns the store's answer to the in-app query into Coin entries in the shared products list,
 * pairing each server recharge product with the store product that has the same ID. It then marks
 * the in-app half done. If the subscription half has already finished, it reports the combined
 * list and saves it.
 */
package paywall3

import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.googleProduct
import com.white.light.valvora.iap.net.PaywallDetailResponse
import com.white.light.valvora.iap.net.PaywallRechargeProduct
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.iap.paywall.PaywallRepository
import app.log.Logger3
import app.payment.Scene
import kotlin.jvm.internal.Ref

internal class InappSuccessCallback(
    private val rechargeProducts: List<PaywallRechargeProduct>?,
    private val inappDone: Ref.BooleanRef,
    private val subsDone: Ref.BooleanRef,
    private val callback: PaywallListener?,
    private val products: MutableList<PaywallProductInfo>,
    private val detailResponse: PaywallDetailResponse
) : (List<StoreProduct>) -> Unit {
    
    override fun invoke(storeProducts: List<StoreProduct>) {
        Logger3.d("PaywallRepository", 12, "fetchStoreProducts getProductsWith INAPP success," + storeProducts.size, false)
        // Keys store products by their Google product ID; products without Google data are
        // dropped, and when IDs repeat, toMap keeps the last one.
        val byId = storeProducts.mapNotNull { sp ->
            val gp = sp.googleProduct
            gp?.productId?.let { id -> id to sp }
        }.toMap()

        // Follows the server's order and skips IDs the store did not return: for recharge [a, b,
        // c] with store results a and c, two Coins are added, a then c.
        for (rp in rechargeProducts.orEmpty()) {
            val sp = byId[rp.thirdProductId] ?: continue
            // Each entry carries its own payment scene, which holds activity info only when the
            // recharge product has one.
            val paywall = Scene.Paywall(
                detailResponse.paywallId,
                detailResponse.version,
                detailResponse.checksum,
                rp.activityInfo?.let { ai ->
                    Scene.Activity(ai.activityId, ai.activityInstanceId)
                }
            )
            // vouchers falls back to 0 when the server omits it; the price text comes from the
            // store product, not from the server entry.
            products.add(
                PaywallProductInfo.Coin(
                    productId = rp.productId,
                    thirdProductId = rp.thirdProductId,
                    name = rp.name,
                    description = rp.discribtion,
                    currency = rp.currency,
                    storePrice = PaywallRepository.formatPrice(sp.price),
                    paymentScene = paywall,
                    offeringStrategy = rp.offeringStrategy,
                    methods = rp.methods,
                    coins = rp.coins,
                    vouchers = rp.vouchers ?: 0,
                    bonus = rp.bonus
                )
            )
        }
        inappDone.element = true
        val done = inappDone.element && subsDone.element
        if (done) {
            callback?.onProductsLoaded(products, hideSubs = false)
            PaywallRepository.savePaywallProducts(products)
        }
    }
}
