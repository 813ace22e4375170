/*
 * Turns each emitted offer into a subscription discount dialog for the paywall view. The dialog is
 * filled with the view's activity, drama id, order origin and source for that product, the Paywall
 * entrance, its success-toast and refresh settings, and its success callback.
 */
package app.paywall.handlers

import app.payment.ReportEntrance
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.paywall.ui.PaywallView
import kotlinx.coroutines.flow.FlowCollector

class SubscriptionCollector(val view: PaywallView) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Values other than PaywallProductInfo.Subscription fail this cast; a null result from
        // createFromProduct shows nothing.
        val subscription = value as PaywallProductInfo.Subscription
        val paymentDialog = SubscriptionDiscountDialog.createFromProduct(
            view.activity,
            subscription,
            view.dramaId,
            view.getOrderFrom(subscription),
            view.getOrderSource(subscription),
            ReportEntrance.Paywall,
            view.shouldShowSuccessToast(),
            view.shouldRefreshProductsOnSuccess(),
            view.onPaymentSuccess
        )
        paymentDialog?.show()
    }
}
