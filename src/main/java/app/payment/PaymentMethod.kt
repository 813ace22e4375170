/*
 * Lists the payment methods. key and reportName both return the constant's own name, so PLAY_STORE
 * sends "PLAY_STORE" as the store and in reports.
 */
package app.payment

/**
 * The ways a product can be paid. PaymentMethodAdapter gives ordinals 1 and 3 one provider's title
 * and icon and 2 and 4 the other's, so each provider's checkout and SDK sit two apart.
 */
enum class PaymentMethod {
    PLAY_STORE,
    PAYPAL_CHECKOUT,
    STRIPE_CHECKOUT,
    PAYPAL_SDK,
    STRIPE_SDK,
    ;

    /** The store an order of this method names (OrderCreateRequest.store). */
    val key: String get() = name

    /** The method's name in reports and orders (its store name, as the backend spells it). */
    val reportName: String get() = name
}
