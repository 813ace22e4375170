/*
 * Turns a view click into the first-option handler for one fixed activity offer product.
 */
package adapter

import android.view.View
import com.white.light.valvora.iap.paywall.PaywallProductInfo

class ProductInfoClick(
    val action: FirstOptionClick,
    val info: PaywallProductInfo.ActivityOffersCoin
) : Function1<View, Unit> {
    override fun invoke(p1: View): Unit = action.invoke(info)
}
