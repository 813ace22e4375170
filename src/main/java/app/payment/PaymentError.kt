package app.payment

/** Why a payment or a paywall's product fetch failed. */
sealed class PaymentError {
    object NetworkError : PaymentError()
}
