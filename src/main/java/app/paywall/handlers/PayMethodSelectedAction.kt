/*
 * Starts a purchase of the given product once a payment method is picked. It passes the chosen
 * method with the presenter's activity, order origin and drama id, using FirstRecharge as the
 * order source.
 */
package app.paywall.handlers

import app.payment.OrderSource
import app.payment.PaymentMethod
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import java.lang.ref.WeakReference
import paywall.PaywallViewModel

class PayMethodSelectedAction(val owner: PaywallPresenter, val product: PaywallProductInfo) : (PaymentMethod) -> Unit {
    override fun invoke(paymentMethod: PaymentMethod) {
        val activity = owner.activity
        // The callback holds the presenter only through a WeakReference, so a pending purchase
        // does not keep it reachable.
        val callback = PaywallPresenter.PaymentCallback(WeakReference(owner))
        val orderSource = OrderSource.FirstRecharge
        val orderFrom = owner.getOrderFrom(product)
        val source = owner.dramaId

        PaywallViewModel.purchase(
            activity,
            product,
            0,
            paymentMethod,
            owner,
            callback,
            orderSource,
            orderFrom,
            source
        )
    }
}
