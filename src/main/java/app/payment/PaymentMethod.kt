package app.payment

/** The ways a product can be paid. */
enum class PaymentMethod {
    PLAY_STORE,
    STRIPE_CHECKOUT,
    STRIPE_SDK,
    PAYPAL_CHECKOUT,
    PAYPAL_SDK,
    ;

    /** The store an order of this method names (OrderCreateRequest.store). */
    val key: String get() = name

    /** The method's name in reports and orders (its store name, as the backend spells it). */
    val reportName: String get() = name
}
