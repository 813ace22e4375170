package app.payment

/**
 * Error reporting extends PaymentFlowHost, so every error listener is also a flow host.
 */
interface PaymentErrorListener : PaymentFlowHost {
    fun onError(message: String)
}
