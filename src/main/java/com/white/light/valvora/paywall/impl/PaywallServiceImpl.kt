/*
 * Builds the paywall and subscription-wall views for a host activity, and picks a subscription
 * offer from cached products. The two factory methods only construct views and pass the supplied
 * callbacks to them. No purchase logic runs here. The subscription lookup reads the repository
 * cache synchronously and answers through its callback before returning, so it never waits on a
 * network load.
 */
package com.white.light.valvora.paywall.impl

import androidx.fragment.app.FragmentActivity
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.iap.paywall.PaywallRepository
import com.white.light.valvora.paywall.ui.PaywallView
import com.white.light.valvora.paywall.ui.VipSubscriptionWallView
import core.AdStatus
import core.PayMode
import core.PaywallViewFactory
import app.payment.OrderFrom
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

/**
 * Holds no state, so one instance can serve any number of calls.
 */
class PaywallServiceImpl : PaywallViewFactory {
    override fun createSubscriptionWall(
        activity: FragmentActivity,
        dramaId: String,
        onPaymentSuccess: PaymentSuccessHandler2?,
        onPaymentFailure: PaymentFailureHandler?,
        onCancel: RequestStatus?,
        onPurchaseCallback: PurchaseCallback?,
        onOrderCreated: PurchaseOrders?
    ): VipSubscriptionWallView {
        // The same activity is passed as both context and activity, and the order source is always
        // the paywall value, whatever the caller is.
        return VipSubscriptionWallView(
            context = activity,
            activity = activity,
            dramaId = dramaId,
            defaultOrderFrom = OrderFrom.Paywall,
            onPaymentSuccess = onPaymentSuccess,
            onCreateCallback = onPaymentFailure,
            onCancel = onCancel,
            onAttached = onPurchaseCallback,
            onDetached = onOrderCreated
        )
    }

    override fun findAvailableSubscription(
        scope: LifecycleScope,
        callback: SubscriptionCallback
    ) {
        // Only cached products are consulted; a missing or empty cache gives no selection and does
        // not trigger a fetch.
        val products = PaywallRepository.getCachedPaywallProducts()
        val subscriptions = products?.filterIsInstance<PaywallProductInfo.Subscription>()
        // 遍历 subscriptions，找到第一个有 offer 的
        val selected = subscriptions?.firstOrNull { it.hasOffer() }

        // The callback receives null when the cache is null, holds no subscriptions, or none has
        // an offer, so callers must handle null.
        callback.invoke(selected)
    }
    override fun createPaywallView(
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
    ): PaywallView {
        val paywallView = PaywallView(
            context = activity,
            activity = activity,
            dramaId = dramaId,
            coinBalance = episode,
            unlockType = unlockType,
            orderFrom = orderFrom,
            onPaymentSuccess = onPaymentSuccess,
            onCancel = onCancel,
            onSkip = onSkip,
            onDismiss = onDismissed,
            onRemoved = onRemoved,
            onBack = onBack,
            onAdUnlockSuccess = onAdUnlockSuccess,
            onVipUnlockSuccess = onVipUnlockSuccess
        ).apply {
            // The optional fields are assigned after construction, before the view is returned to
            // the caller.
            this.coverUrl = coverUrl
            this.chapterId = chapterId
            this.extraParams = extraParams
            this.adBarContext = adBarContext
            // Every view built here leaves this method with skipExitOverlay set to false, whatever
            // its default is.
            this.skipExitOverlay = false
        }
        return paywallView
    }
}
