/*
 * Process-wide holder of the latest offer answers. A query result comes in through an update call,
 * which stores it and then tells every registered listener and callback on the calling thread.
 * Readers use currentActivityOffer, isLoaded and subscriptionOffer. The copy-on-write lists let
 * entries be added or removed while a notification loop runs, and each loop sees the list as it
 * was when the loop began.
 */
package app.text

import autodispose2.ScopeProvider
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import services.FirstRechargePendantService
import services.MembershipManager
import java.util.concurrent.CopyOnWriteArrayList

/** The first-recharge (activity) offer the app currently shows, shared by the paywall screens. */
object PaywallStateHolder {
    @Volatile
    private var activityOffer: PaywallProductInfo.ActivityOffersCoin? = null

    /** True once an offer query has answered (the answer may be "no offer"). */
    @Volatile
    var isLoaded = false
        private set

    /** The scope of the app-wide offer query: it lives as long as the process. */
    val paywallScene: ScopeProvider = ScopeProvider.UNBOUND

    val listeners = CopyOnWriteArrayList<FirstRechargePendantService.Listener>()
    val callbacks = CopyOnWriteArrayList<FirstRechargePendantService.Callback>()

    /** The subscription offer of the last cold-start query, for the home screen's listeners. */
    @Volatile
    var subscriptionOffer: PaywallProductInfo.Subscription? = null
        private set
    val subscriptionListeners = CopyOnWriteArrayList<MembershipManager.SubscriptionOfferListener>()

    fun currentActivityOffer(): PaywallProductInfo.ActivityOffersCoin? = activityOffer

    /** Takes the answer of an offer query and tells the listeners and callbacks. */
    fun updateActivityOffer(offer: PaywallProductInfo.ActivityOffersCoin?) {
        // Stored before anyone is told, so a listener that reads currentActivityOffer sees the new
        // value; a null offer means no offer, yet it still marks the query loaded.
        activityOffer = offer
        isLoaded = true
        listeners.forEach { it.onResult(offer) }
        callbacks.forEach { it.onProductInfoChanged(offer) }
    }

    /** Takes the subscription offer of a cold-start query and tells the home screen's listeners. */
    fun updateSubscriptionOffer(offer: PaywallProductInfo.Subscription?) {
        subscriptionOffer = offer
        subscriptionListeners.forEach { it.onSubscriptionOffer(offer) }
    }
}
