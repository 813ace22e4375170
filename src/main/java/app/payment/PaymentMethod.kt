package app.payment

/** The ways a product can be paid. */
enum class PaymentMethod {
    PLAY_STORE,
    STRIPE_CHECKOUT,
    STRIPE_SDK,
    PAYPAL_CHECKOUT,
    PAYPAL_SDK,
}
