package subscription

import com.white.light.valvora.iap.paywall.PaywallProductInfo

/** Receives the first cached subscription with an offer, or null. */
typealias SubscriptionCallback = (PaywallProductInfo.Subscription?) -> Unit
