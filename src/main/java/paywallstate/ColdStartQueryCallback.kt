/*
 * Turns each outcome of a paywall product query into updates of the shared offer state in
 * PaywallStateHolder. Every outcome sets both the activity offer and the subscription offer,
 * always activity first.
 */
package paywallstate

import app.payment.PaymentError
import app.text.PaywallStateHolder
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import paywall3.PaywallListener

/**
 * The answer of the cold-start offer query: the first activity offer and the first subscription
 * offer, or none, go to [PaywallStateHolder]; a failed query keeps the offer it holds but still answers the listeners.
 */
class ColdStartQueryCallback : PaywallListener {
    override fun onEmpty() {
        PaywallStateHolder.updateActivityOffer(null)
        PaywallStateHolder.updateSubscriptionOffer(null)
    }

    override fun onError2(error: PaymentError) {
        // Writing back the held values, instead of returning early, still runs both update calls,
        // with the offers unchanged.
        PaywallStateHolder.updateActivityOffer(PaywallStateHolder.currentActivityOffer())
        PaywallStateHolder.updateSubscriptionOffer(PaywallStateHolder.subscriptionOffer)
    }

    override fun onProductsLoaded(products: List<PaywallProductInfo>, hideSubs: Boolean) {
        // Only the first ActivityOffersCoin in list order is kept. An empty list, or one without
        // that kind, clears the activity offer, and the same holds for subscriptions on the next
        // line.
        PaywallStateHolder.updateActivityOffer(products.filterIsInstance<PaywallProductInfo.ActivityOffersCoin>().firstOrNull())
        PaywallStateHolder.updateSubscriptionOffer(products.filterIsInstance<PaywallProductInfo.Subscription>().firstOrNull())
    }
}
