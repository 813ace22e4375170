/*
 * Receives the outcome of the paywall product queries: mapped errors through onError2 and the
 * combined product list through onProductsLoaded.
 */
package paywall3

import app.payment.PaymentError
import com.white.light.valvora.iap.paywall.PaywallProductInfo

interface PaywallListener {
    fun onEmpty()
    fun onError2(error: PaymentError)
    fun onProductsLoaded(products: List<PaywallProductInfo>, hideSubs: Boolean)
}
