/*
 * Receives the final outcome of a purchase: cancelled, failed with an error and a report flag, or
 * succeeded.
 */
package app.payment

interface PaymentCallback {
    fun onPaymentCancelled(orderId: String)
    fun onPaymentFailed(
        error: PaymentError,
        message: String?,
        shouldReport: Boolean
    )
    fun onPaymentSuccess(orderId: String, verified: Boolean)
}
