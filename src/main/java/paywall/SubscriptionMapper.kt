/*
 * Converts a subscription to whatever getOfferRemainingMs returns, widened to Any? so it fits the
 * function type.
 */
package paywall

import com.white.light.valvora.iap.paywall.PaywallProductInfo

class SubscriptionMapper : (PaywallProductInfo.Subscription) -> Any? {
    override fun invoke(subscription: PaywallProductInfo.Subscription): Any? {
        return subscription.getOfferRemainingMs()
    }
}
