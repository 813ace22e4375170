package app.payment

/** Why a payment or a paywall's product fetch failed. */
sealed class PaymentError {
    object NetworkError : PaymentError()
    object BillingServiceUnavailable : PaymentError()
    object PaymentPendingError : PaymentError()
    object StoreProblemError : PaymentError()
    object PurchaseInProgressError : PaymentError()
    object PurchaseError : PaymentError()
    object UnAuthenticated : PaymentError()
    object PurchaseNoResultFoundError : PaymentError()
    object PaywallBindEmail : PaymentError()
    object PaywallOfferUnavailable : PaymentError()

    /** The server refused the order; [code] is its error code. */
    object CreateOrderError : PaymentError() {
        var code: Int = 0
    }
}
