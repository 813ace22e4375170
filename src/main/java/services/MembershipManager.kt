package services

import android.app.Activity
import app.home.MembershipPendantCallback
import com.white.light.valvora.MainActivity
import com.white.light.valvora.iap.paywall.PaywallProductInfo

/**
 * The membership (VIP subscription) service as the home screen uses it, looked up through the
 * ServiceLocator: the subscription offer, the membership popup and the home membership pendant.
 */
interface MembershipManager {
    /** Told once a subscription offer is known (null when there is none). */
    fun interface SubscriptionOfferListener {
        fun onSubscriptionOffer(sub: PaywallProductInfo.Subscription?)
    }

    fun addSubscriptionOfferListener(listener: SubscriptionOfferListener)

    fun removeSubscriptionOfferListener(listener: SubscriptionOfferListener)

    /** Loads the membership products ahead of the popup. */
    fun preload()

    /** Shows the membership popup on [page] if the rules for [scene] allow it. */
    fun checkMembershipPopup(page: String, scene: String)

    /** Shows the membership pendant on the home screen; [callback] hears when it shows or goes. */
    fun attachPendant(activity: Activity, callback: MembershipPendantCallback)

    /**
     * Shows the subscription discount popup (the paywall's SubscriptionDiscountDialog) for
     * [product] as a VIP recharge; [dramaId] is the drama the user watched last.
     */
    fun showSubscriptionDiscount(activity: MainActivity, product: PaywallProductInfo.Subscription, dramaId: String?, moduleName: String)

    /** Tells the service which tab is shown ([tabName]: my_list, home, profile). */
    fun reportTabShow(tabName: String, scene: String)
}
