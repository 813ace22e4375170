package tasks

import app.report.ReportUtil
import com.white.light.valvora.paywall.impl.PlayerExitOverlayServiceImpl

/** Reports that the sticky retention entry was shown for the session's drama. */
class StickyDismissTask(
    private val session: PlayerExitOverlayServiceImpl.ExitOverlaySession,
) : (app.paywall.ads.StickyEntryPaywallContext) -> Unit {
    override fun invoke(context: app.paywall.ads.StickyEntryPaywallContext) {
        ReportUtil.report("retention_entry_show", mapOf("series_id" to session.dramaId))
    }
}
