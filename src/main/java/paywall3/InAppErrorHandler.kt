/*
 * Error callback for the in-app product query. It marks the in-app side as finished and reports
 * the mapped error. If the subscription side is already finished, it also delivers whatever
 * results were collected.
 */
package paywall3

import app.log.Logger3
import com.revenuecat.purchases.PurchasesError
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.iap.paywall.PaywallRepository
import kotlin.jvm.internal.Ref

/** INAPP 查询失败处理，含 BooleanRef 状态跟踪 */
internal class InAppErrorHandler(
    private val listener: PaywallListener,
    private val results: ArrayList<PaywallProductInfo>,
    private val inAppFailed: Ref.BooleanRef,
    private val otherReady: Ref.BooleanRef,
) : (PurchasesError) -> Unit {

    override fun invoke(error: PurchasesError) {
        Logger3.e("PaywallRepository", "fetchActivityProducts getProductsWith INAPP error,$error")
        // This flag is set before checking otherReady, so a subscription callback that runs later
        // treats the in-app side as done and delivers the list itself.
        inAppFailed.element = true
        listener.onError2(PaywallRepository.mapPurchaseError(error))
        if (otherReady.element) listener.onProductsLoaded(results, false)
    }
}
