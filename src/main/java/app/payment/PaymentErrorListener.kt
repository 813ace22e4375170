/*
 * Extends the payment flow host with a callback that receives an error message.
 */
package app.payment

internal interface PaymentErrorListener : PaymentFlowBase.PaymentFlowHost {
    fun onError(message: String)
}
