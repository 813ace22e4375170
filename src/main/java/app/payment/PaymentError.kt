/*
 * Lists the failure cases as singleton objects of a sealed class, so a when over PaymentError can
 * cover every case. name gives the case's simple class name, for example "NetworkError".
 */
package app.payment

/** Why a payment or a paywall's product fetch failed. */
sealed class PaymentError {
    /** The case's name (the web page's recharge sends it when the failure has no message). */
    val name: String get() = javaClass.simpleName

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
    /** The store says the product is owned already (the web page's recharge names it; the Play flow reports it as PurchaseError). */
    object AlreadyOwned : PaymentError()

    /** The server refused the order; [code] is its error code. */
    object CreateOrderError : PaymentError() {
        /**
         * code lives on the one shared CreateOrderError object, so each refused order overwrites
         * the last value; it starts at 0.
         */
        var code: Int = 0
    }
}
