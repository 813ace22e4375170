/*
 * Each status's value spells its constant name exactly, e.g. PENDING sends "PENDING".
 */
package app.payment

/** What the store answered for a purchase, as the order confirmation sends it (client_result.status). */
enum class PaymentStatus(val value: String) {
    SUCCESS("SUCCESS"),
    FAILED("FAILED"),
    CANCELLED("CANCELLED"),
    PENDING("PENDING"),
    APPROVE("APPROVE"),
}
