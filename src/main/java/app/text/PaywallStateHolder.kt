package app.text

import com.white.light.valvora.iap.paywall.PaywallProductInfo

/** The first-recharge (activity) offer the app currently shows, shared by the paywall screens. */
object PaywallStateHolder {
    @Volatile
    private var activityOffer: PaywallProductInfo.ActivityOffersCoin? = null

    fun currentActivityOffer(): PaywallProductInfo.ActivityOffersCoin? = activityOffer

    fun updateActivityOffer(offer: PaywallProductInfo.ActivityOffersCoin?) {
        activityOffer = offer
    }
}
