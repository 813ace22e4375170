package core

import com.white.light.valvora.iap.paywall.PaywallProductInfo
import scope.LifecycleScope

/**
 * The paywall service (PaywallServiceImpl). Only the member the sticky retention panel calls is
 * here; the paywall branch's fuller interface replaces this file at merge.
 */
interface PaywallViewFactory {
    fun findAvailableSubscription(scope: LifecycleScope, callback: (PaywallProductInfo.Subscription?) -> Unit)
}
