package app.paywall.handlers

import app.payment.PaymentMethod
import com.white.light.popkon.iap.paywall.PaywallProductInfo
import com.white.light.popkon.paywall.ui.ValvoraStoreActivity
import java.lang.ref.WeakReference

internal class PaymentMethodHandler(
    private val act: ValvoraStoreActivity,
    private val product: PaywallProductInfo,
    private val quantity: Int,
) : Function1<PaymentMethod, Unit> {
    override fun invoke(method: PaymentMethod) {
        val viewModel = act.storeViewModel()
        // The activity is held weakly, so a pending payment doesn't keep a closed activity alive.
        val callback = ValvoraStoreActivity.PaymentLoadingCallback(WeakReference(act), method)
        // Order source and ad order id are looked up for this product at purchase time, not when
        // the handler was built.
        viewModel.purchase(
            context = act,
            product = product,
            quantity = quantity,
            paymentMethod = method,
            activity = act,
            callback = callback,
            adOrderId = act.getAdOrderId(product),
            orderFrom = act.getOrderFrom(product),
            dramaId = act.dramaId,
        )
    }
}
