/*
 * Scene constants with the string codes the request carries.
 */
package paywall3

/** Where the offers are asked for (ResolveOffersRequest.scene). */
enum class PaywallScene(val code: String) {
    Paywall("paywall"),
    ColdStart("cold_start"),
}
