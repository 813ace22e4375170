package tasks

import com.white.light.valvora.paywall.impl.PlayerExitOverlayServiceImpl

/** The sticky retention entry's ad unlocked the episode: the paywall reports the ad unlock. */
class PlayerStateChangedListener(
    private val session: PlayerExitOverlayServiceImpl.ExitOverlaySession,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() = session.paywallView.invokeAdUnlockSuccess()
}
