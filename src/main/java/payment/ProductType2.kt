/*
 * Product categories that a paywall item can belong to.
 */
package payment

/** What a paywall product is: coins (RECHARGE), a subscription (SUBS), an in-app offer (INAPP). */
enum class ProductType2 {
    RECHARGE,
    SUBS,
    INAPP,
}
