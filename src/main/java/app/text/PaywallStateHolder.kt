package app.text

import autodispose2.ScopeProvider
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import eventbus.EventBus
import eventbus.EventScopes
import eventbus.EventType
import locator.ServiceLocator
import services.FirstRechargePendantService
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

    private var signInWatched = false

    /** Asks for the first-recharge offer at each sign-in (the cold-start query); once per process. */
    fun refreshOnSignIn() {
        if (signInWatched) return
        signInWatched = true
        EventBus.instance.subscribe(EventScopes.mainScope, EventType.LOGIN_STATE_CHANGED) {
            ServiceLocator.get(FirstRechargePendantService::class.java)?.refreshPaywall()
        }
    }

    fun currentActivityOffer(): PaywallProductInfo.ActivityOffersCoin? = activityOffer

    /** Takes the answer of an offer query and tells the listeners and callbacks. */
    fun updateActivityOffer(offer: PaywallProductInfo.ActivityOffersCoin?) {
        activityOffer = offer
        isLoaded = true
        listeners.forEach { it.onResult(offer) }
        callbacks.forEach { it.onProductInfoChanged(offer) }
    }
}
