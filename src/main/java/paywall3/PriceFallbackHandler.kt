/*
 * Replaces a failed price query with one price-less result per requested ID, so the caller still
 * receives an entry for every element of thirdProductIds.
 */
package paywall3

import app.log.Logger3
import com.revenuecat.purchases.PurchasesError
import com.white.light.valvora.iap.paywall.PaywallRepository

/**
 * RevenueCat 价格查询失败时的降级回调：用第三方商品 ID 与本地商品 ID 填充结果，不含价格
 */
internal class PriceFallbackHandler(
    private val thirdProductIds: List<String>,
    private val localProductIds: List<String?>,
    private val callback: (List<PaywallRepository.ProductPriceResult>) -> Unit,
) : (PurchasesError) -> Unit {

    override fun invoke(error: PurchasesError) {
        val errorToString = error.toString()
        Logger3.e("PaywallRepository", "fetchProductPrice error: $errorToString,thirdProductIds=$thirdProductIds")
        // Entries are paired by index, so localProductIds must be at least as long as
        // thirdProductIds. The three nulls leave the price fields empty.
        val fallback = thirdProductIds.mapIndexed { i, pid ->
            PaywallRepository.ProductPriceResult(pid, localProductIds[i], null, null, null)
        }
        callback(fallback)
    }
}
