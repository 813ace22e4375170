/*
 * Passes a product and an Int unchanged to the store activity's onProductClick, in the form of a
 * two-argument function.
 */
package app.paywall.handlers

import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.paywall.ui.ValvoraStoreActivity

internal class ProductSelectHandler(private val act: ValvoraStoreActivity) : Function2<PaywallProductInfo, Int, Unit> {
    override fun invoke(p0: PaywallProductInfo, p1: Int) {
        act.onProductClick(p0, p1)
    }
}
