/*
 * Loads store prices for a fixed list of product ids and hands the whole list to one callback. The
 * loader is run as a plain function. The store lookup either answers with products, which are
 * matched back to the requested ids, or fails over to PriceFallbackHandler, which gets the same
 * ids, offer ids and callback. The answer always has one entry per requested id, with nulls where
 * the store gave nothing.
 */
package paywall3

import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getProductsWith
import com.revenuecat.purchases.models.googleProduct
import com.white.light.valvora.iap.paywall.PaywallRepository

/**
 * Once RevenueCat is ready: asks the store for the products, of either type (the web checkout
 * prices coin packs too), and answers one ProductPriceResult per id, in the order of
 * [thirdProductIds], with the base price and, where an offer id is given, the offer price. A product the store does not return gets no prices.
 */
class ProductPricesLoader(
    private val thirdProductIds: List<String>,
    private val storeOfferIds: List<String?>,
    private val callback: (List<PaywallRepository.ProductPriceResult>) -> Unit,
) : () -> Unit {
    override fun invoke() {
        Purchases.sharedInstance.getProductsWith(
            thirdProductIds,
            PriceFallbackHandler(thirdProductIds, storeOfferIds, callback),
        ) { storeProducts ->
            val byId = storeProducts.mapNotNull { sp -> sp.googleProduct?.productId?.let { it to sp } }.toMap()
            callback(thirdProductIds.mapIndexed { i, id ->
                val product = byId[id]
                // storeOfferIds is read by the same index as thirdProductIds, so it must be at
                // least as long. For example, ids [a, b] with offers [null, o1] ask an offer price
                // only for b.
                val offerId = storeOfferIds[i]
                // findOfferPrice answers a pair: its first value is the offer price that gets
                // formatted, and its second is the offer's duration count. Without a product or an
                // offer id, both offer fields stay null.
                val offer = if (product != null && offerId != null) PaywallRepository.findOfferPrice(product, offerId) else null
                PaywallRepository.ProductPriceResult(
                    thirdProductId = id,
                    storeOfferId = offerId,
                    originalStorePrice = product?.let { PaywallRepository.formatPrice(it.price) },
                    offersStorePrice = offer?.first?.let(PaywallRepository::formatPrice),
                    offerDurationCount = offer?.second,
                )
            })
        }
    }
}
