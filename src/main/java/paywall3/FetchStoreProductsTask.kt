/*
 * Loads store prices for a paywall detail response by sending two RevenueCat queries, one for
 * recharge (in-app) IDs and one for subscription IDs, and gathers the matched results into one
 * list. Both callback pairs share that list and two completion flags. Each callback sets its own
 * flag, and the callback that finds both flags set reports the list to the optional listener; on
 * the success paths it also saves the list through PaywallRepository. A half with no IDs is marked
 * done at the start so that the other half can finish alone.
 */
package paywall3

import android.os.SystemClock
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getProductsWith
import com.white.light.valvora.iap.net.PaywallDetailResponse
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.iap.paywall.PaywallRepository
import kotlin.jvm.internal.Ref

internal class FetchStoreProductsTask(
    private val detailResponse: PaywallDetailResponse,
    private val callback: PaywallListener?
) : () -> Unit {
    
    override fun invoke() {
        
        // Shared by all four callbacks; entries are appended in the order the responses arrive, so
        // coins and subscriptions can be mixed.
        val products = mutableListOf<PaywallProductInfo>()
        val inappDone = Ref.BooleanRef()
        val subsDone = Ref.BooleanRef()

        // Taken before either request is sent and passed to the subscription success callback as
        // requestTime; elapsedRealtime is monotonic since boot.
        val startTs = SystemClock.elapsedRealtime()

        val rechargeProducts = detailResponse.paywall.recharge
        val coinProductIds = rechargeProducts?.map { it.thirdProductId }
        // True when recharge is null or empty, so that the subscription callback on its own sees
        // the in-app half as finished.
        inappDone.element = coinProductIds.isNullOrEmpty()

        if (!coinProductIds.isNullOrEmpty()) {
            // RevenueCat getProductsWith 不直接返回结果，结果通过失败 / 成功回调返回
            Purchases.sharedInstance.getProductsWith(
                coinProductIds,
                ProductType.INAPP,
                InappErrorCallback(
                    callback = callback,
                    products = products,
                    inappDone = inappDone,
                    subsDone = subsDone
                ),
                InappSuccessCallback(
                    rechargeProducts = rechargeProducts,
                    inappDone = inappDone,
                    subsDone = subsDone,
                    callback = callback,
                    products = products,
                    detailResponse = detailResponse
                ),
            )
        } else {
            if (subsDone.element) {
                callback?.onProductsLoaded(products, hideSubs = false)
                PaywallRepository.savePaywallProducts(products)
            }
        }

        val subscriptionProducts = detailResponse.paywall.subscribe
        val subscriptionProductIds = subscriptionProducts?.map { it.thirdProductId }
        subsDone.element = subscriptionProductIds.isNullOrEmpty()

        if (!subscriptionProductIds.isNullOrEmpty()) {
            Purchases.sharedInstance.getProductsWith(
                subscriptionProductIds,
                ProductType.SUBS,
                SubsErrorCallback(
                    callback = callback,
                    products = products,
                    subsDone = subsDone,
                    inappDone = inappDone
                ),
                SubsSuccessCallback(
                    subscriptionProducts = subscriptionProducts,
                    subsDone = subsDone,
                    inappDone = inappDone,
                    callback = callback,
                    products = products,
                    detailResponse = detailResponse,
                    requestTime = startTs
                ),
            )
        } else {
            // Example: with no coin IDs and no subscription IDs, inappDone was set to true above
            // and subsDone was set just now, so an empty list is reported and saved here.
            if (inappDone.element) {
                callback?.onProductsLoaded(products, hideSubs = false)
                PaywallRepository.savePaywallProducts(products)
            }
        }
    }
}
