package services

import android.app.Activity
import app.home.MembershipPendantCallback
import com.white.light.valvora.iap.paywall.PaywallProductInfo

/**
 * The first-recharge pendant service as the home screen names it (implementation:
 * paywall.impl.FirstRechargePendantServiceImpl), looked up through the ServiceLocator: the offer
 * query, its subscription offer, and the pendant on the home screen.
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

    /** Tells the service which tab is shown ([tabName]: my_list, home, profile). */
    fun reportTabShow(tabName: String, scene: String)
}
