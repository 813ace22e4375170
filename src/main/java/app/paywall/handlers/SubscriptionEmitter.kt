/*
 * Collects subscription offers from a flow. For each one it builds a subscription discount dialog
 * with the activity's drama id, order origin and order source, tagged with the recharge-page
 * entrance.
 */
package app.paywall.handlers

import app.payment.ReportEntrance
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.paywall.ui.ValvoraStoreActivity
import kotlinx.coroutines.flow.FlowCollector

internal class SubscriptionEmitter(private val act: ValvoraStoreActivity) : FlowCollector<PaywallProductInfo.Subscription> {
    override suspend fun emit(value: PaywallProductInfo.Subscription) {
        // createFromProduct may return null; then nothing is shown for that offer.
        SubscriptionDiscountDialog.createFromProduct(
            act,
            value,
            act.dramaId,
            act.getOrderFrom(value),
            act.orderSource(value),
            ReportEntrance.RechargePage,
            true,
            true,
            null,
        )?.show()
    }
}
