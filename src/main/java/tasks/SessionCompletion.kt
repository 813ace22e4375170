package tasks

import app.paywall.ads.AdEligibility
import com.white.light.valvora.paywall.impl.PlayerExitOverlayServiceImpl

/** Hands the ad service's eligibility answer to the exit session (its ad window check). */
class SessionCompletion(
    private val session: PlayerExitOverlayServiceImpl.ExitOverlaySession,
    private val kind: Int,
) : (AdEligibility) -> Unit {
    override fun invoke(eligibility: AdEligibility) {
        session.adWindowReady.complete(eligibility)
    }
}
