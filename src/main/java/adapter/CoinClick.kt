/*
 * Turns a view click into a product click action for one fixed coin product.
 */
package adapter

import android.view.View
import com.white.light.valvora.iap.paywall.PaywallProductInfo

class CoinClick(
    val action: ProductClickAction,
    val product: PaywallProductInfo.Coin
) : Function1<View, Unit> {
    override fun invoke(p1: View): Unit = action.invoke(product)
}
