/*
 * Declares the paywall service contract, plus two aliases that let unlock-flow code use its own
 * names for the pay mode and the ad quota. Callers pass an activity, the drama id and nullable
 * handlers, so each screen wires only the events it cares about. createPaywallView also takes the
 * episode, chapter, cover and ad quota. The subscription lookup answers through a callback bound
 * to a lifecycle scope.
 */
package core

import androidx.fragment.app.FragmentActivity
import app.payment.OrderFrom
import com.white.light.valvora.paywall.ui.PaywallView
import com.white.light.valvora.paywall.ui.VipSubscriptionWallView
import paywallhandlers.AdUnlockSuccessHandler
import paywallhandlers.PaymentFailureHandler
import paywallhandlers.PaymentSuccessHandler
import paywallhandlers.PaymentSuccessHandler2
import paywallhandlers.PaywallBackHandler
import paywallhandlers.PaywallCloseHandler
import paywallhandlers.PaywallDismissHandler
import paywallhandlers.PaywallRemovedHandler
import paywallhandlers.PaywallSkipHandler
import paywallhandlers.PurchaseCallback
import paywallhandlers.PurchaseOrders
import paywallhandlers.VipUnlockSuccessHandler
import request.RequestStatus
import scope.LifecycleScope
import subscription.SubscriptionCallback

/** What the paywall's price is paid with (the unlock flow's name for [UnlockType]). */
typealias PayMode = UnlockType

/** The ad bar's quota: how many rewarded ads may be watched and how many were. */
typealias AdStatus = app.service.AdStatus

/** The paywall service: builds the in-player paywall and the VIP subscription wall. */
interface PaywallViewFactory {
    /**
     * Builds the VIP wall for one drama. Payment success and failure, cancellation, purchase
     * progress and order creation come back through the handlers.
     */
    fun createSubscriptionWall(
        activity: FragmentActivity,
        dramaId: String,
        onPaymentSuccess: PaymentSuccessHandler2?,
        onPaymentFailure: PaymentFailureHandler?,
        onCancel: RequestStatus?,
        onPurchaseCallback: PurchaseCallback?,
        onOrderCreated: PurchaseOrders?
    ): VipSubscriptionWallView

    /**
     * Gives its answer through callback rather than a return value, and takes a lifecycle scope
     * for the lookup.
     */
    fun findAvailableSubscription(scope: LifecycleScope, callback: SubscriptionCallback)

    /**
     * unlockType chooses whether vouchers may pay alongside coins; extraParams carries whatever
     * further values the caller adds.
     */
    fun createPaywallView(
        activity: FragmentActivity,
        dramaId: String,
        episode: Int,
        unlockType: PayMode,
        orderFrom: OrderFrom,
        onPaymentSuccess: PaymentSuccessHandler?,
        onCancel: PaywallCloseHandler?,
        onSkip: PaywallSkipHandler?,
        onDismissed: PaywallDismissHandler?,
        onRemoved: PaywallRemovedHandler?,
        onBack: PaywallBackHandler?,
        coverUrl: String?,
        chapterId: String?,
        adBarContext: AdStatus?,
        onAdUnlockSuccess: AdUnlockSuccessHandler?,
        onVipUnlockSuccess: VipUnlockSuccessHandler?,
        extraParams: Map<String, Any>?
    ): PaywallView
}
