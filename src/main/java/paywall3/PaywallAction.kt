/*
 * Each action carries the string code sent in the request.
 */
package paywall3

/** What the offers request does (ResolveOffersRequest.action): look them up or start one. */
enum class PaywallAction(val code: String) {
    Query("query"),
    Activate("activate"),
}
