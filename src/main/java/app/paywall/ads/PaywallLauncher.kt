/*
 * Shows ad-related paywalls: one call reports an AdEligibility through callBack, the other shows a
 * paywall for a placement already judged Eligible.
 */
package app.paywall.ads

import androidx.fragment.app.FragmentActivity
import app.paywall.handlers.PaywallConfig
import app.paywall.tasks.UnlockAction
import app.paywall.tasks.UnlockSupplier

/**
 * 付费墙启动接口 — 广告业务关联的 Paywall 展示
 */
interface PaywallLauncher {
    fun showPaywall(
        activity: FragmentActivity,
        paywallType: String?,
        scene: String?,
        pageSource: String?,
        extraParams: Map<String, Any?>?,
        callBack: (AdEligibility) -> Unit,
    )

    /**
     * Typed as Eligible, so only an eligible result compiles here.
     */
    fun showPaywallForPlacement(
        activity: FragmentActivity,
        placement: String?,
        eligibility: AdEligibility.Eligible,
        config: PaywallConfig,
        unlockSupplier: UnlockSupplier,
        unlockAction: UnlockAction
    )
}
