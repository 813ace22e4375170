/*
 * Builds a result without prices for each product and hands the whole list to the callback at
 * once.
 */
package paywall3

import com.white.light.valvora.iap.paywall.PaywallRepository

/**
 * RevenueCat could not be set up: every product id is answered without prices.
 */
class ProductPricesErrorCallback(
    private val thirdProductIds: List<String>,
    private val storeOfferIds: List<String?>,
    private val callback: (List<PaywallRepository.ProductPriceResult>) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Offer ids pair with product ids by index, and a shorter offer list gives null: products
        // [a, b] with offers [x] give (a, x) and (b, null).
        callback(thirdProductIds.mapIndexed { i, id ->
            PaywallRepository.ProductPriceResult(id, storeOfferIds.getOrNull(i), null, null, null)
        })
    }
}
