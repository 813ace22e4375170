/*
 * A row-click function: the tapped view is not used, and action receives the product captured at
 * construction.
 */
package app.click

import android.view.View
import com.white.light.valvora.iap.paywall.PaywallProductInfo

/** Turns a row click into [action] on the product bound to the row. */
class ClickAction(
    private val kind: Int,
    private val action: (PaywallProductInfo) -> Unit,
    private val product: PaywallProductInfo,
) : (View) -> Unit {
    override fun invoke(view: View) = action(product)
}
