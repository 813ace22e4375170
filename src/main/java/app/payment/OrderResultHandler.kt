/*
 * Routes the outcome of a create-order call. Success goes to the caller-supplied continuation.
 * Unauthenticated and error outcomes hide loading through the flow's host and report failure, with
 * shouldReport true, on the request's callback.
 */
package app.payment

internal class OrderResultHandler(
    private val onSuccess: (OrderResult.SuccessResult) -> Unit,
    private val flow: PaymentFlowBase<*>,
    private val request: OrderBackedPaymentRequest
) : (OrderResult) -> Unit {
    override fun invoke(orderResult: OrderResult) {
        val host: PaymentFlowBase.PaymentFlowHost = flow.host
        val callback: PaymentCallback = request.callback
        val loadingCallback: OrderManager.PaymentLoadingListener? = request.loadingCallback
        when (orderResult) {
            is OrderResult.SuccessResult -> onSuccess(orderResult)
            is OrderResult.UnAuthenticatedResult -> {
                host.hideLoading(loadingCallback)
                callback.onPaymentFailed(
                    PaymentError.UnAuthenticated,
                    "UnAuthenticated",
                    shouldReport = true
                )
            }

            is OrderResult.ErrorResult -> {
                host.hideLoading(loadingCallback)
                val code: Int? = orderResult.code
                val error: String? = orderResult.error
                val paymentError: PaymentError =
                    PaymentError.CreateOrderError.also { if (code != null) it.code = code }
                val reportMessage: String =
                    "CreateOrder error, " + code + ", " + error
                callback.onPaymentFailed(
                    paymentError,
                    reportMessage,
                    shouldReport = true
                )
            }
        }
    }
}
