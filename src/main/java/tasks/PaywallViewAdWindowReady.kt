package tasks

import com.white.light.valvora.paywall.impl.PlayerExitOverlayServiceImpl

/** The first-recharge popup was closed without a purchase: the exit goes on to the ad retention. */
class PaywallViewAdWindowReady(
    private val session: PlayerExitOverlayServiceImpl.ExitOverlaySession,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() = session.presentAdRetentionOrClosePaywallAfterAwaitAd()
}
