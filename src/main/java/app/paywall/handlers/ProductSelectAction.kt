package app.paywall.handlers

import com.white.light.popkon.iap.paywall.PaywallProductInfo
import com.white.light.popkon.paywall.ui.PaywallView

/**
 * Forwards a chosen product and its integer argument unchanged to startPaymentFlow on the view.
 */
class ProductSelectAction(val view: PaywallView) : Function2<PaywallProductInfo, Int, Unit> {
    override fun invoke(product: PaywallProductInfo, intValue: Int) {
        view.startPaymentFlow(product, intValue)
    }
}
