/*
 * Reports a cancellation with a fixed message to the given callback.
 */
package payment.external

import app.payment.PaymentCallback

suspend fun schemeCancelCoroutine(callback: PaymentCallback) {
    callback.onPaymentCancelled("Purchase was cancelled.")
}
