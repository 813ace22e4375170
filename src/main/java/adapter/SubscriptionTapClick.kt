/*
 * Turns a view click into the tap option handler for one fixed subscription product.
 */
package adapter

import android.view.View
import com.white.light.valvora.iap.paywall.PaywallProductInfo

class SubscriptionTapClick(
    val action: VipOptionTapClick,
    val product: PaywallProductInfo.Subscription
) : Function1<View, Unit> {
    override fun invoke(p1: View): Unit = action.invoke(product)
}
