/*
 * Starts a purchase once the user picks a payment method. The handler holds the activity, product
 * and quantity, and passes them with the chosen method to PaywallViewModel.purchase, together with
 * the order source, the order origin and the activity's drama id.
 */
package app.paywall.handlers

import app.payment.PaymentMethod
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.paywall.ui.ValvoraStoreActivity
import java.lang.ref.WeakReference
import paywall.PaywallViewModel

internal class PaymentMethodHandler(
    private val act: ValvoraStoreActivity,
    private val product: PaywallProductInfo,
    private val quantity: Int,
) : Function1<PaymentMethod, Unit> {
    override fun invoke(method: PaymentMethod) {
        // The loading callback gets only a weak reference to the activity plus the chosen method.
        val callback = ValvoraStoreActivity.PaymentLoadingCallback(WeakReference(act), method)
        // quantity is passed as the position argument.
        PaywallViewModel.purchase(
            activity = act,
            product = product,
            position = quantity,
            paymentMethod = method,
            handlerRef = act,
            loadingCallback = callback,
            orderSource = act.orderSource(product),
            orderFrom = act.getOrderFrom(product),
            paymentScene = act.dramaId,
        )
    }
}
