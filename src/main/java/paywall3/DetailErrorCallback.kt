/*
 * Logs a paywall detail failure with its optional code and message, then reports
 * PaymentError.NetworkError whatever the code is.
 */
package paywall3

import app.log.Logger3
import app.payment.PaymentError
import paywall.PaywallViewModel

internal class DetailErrorCallback(
    private val callback: PaywallListener
) : (Throwable, Int?) -> Unit {
    
    override fun invoke(throwable: Throwable, code: Int?) {
        Logger3.log("PaywallRepository", "getPaywallDetail Error: code=$code,${throwable.message}")
        callback.onError2(PaymentError.NetworkError)
    }
}
