/*
 * Adds a result callback to the error listener, which receives the outcome with its payment
 * callback, optional loading listener and paywall id.
 */
package app.payment

import com.white.light.valvora.iap.net.ClientPaymentResult

internal interface PaymentResultListener : PaymentErrorListener {

    fun onResult(result: ClientPaymentResult, paymentCallback: PaymentCallback, loadingListener: OrderManager.PaymentLoadingListener?, paywallId: String)

}
