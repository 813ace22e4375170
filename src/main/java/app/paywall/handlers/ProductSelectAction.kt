package app.paywall.handlers

import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.paywall.ui.PaywallView

/**
 * Forwards a chosen product and its integer argument unchanged to startPayment on the view.
 */
class ProductSelectAction(val view: PaywallView) : Function2<PaywallProductInfo, Int, Unit> {
    override fun invoke(product: PaywallProductInfo, intValue: Int) {
        view.startPayment(product, intValue)
    }
}
