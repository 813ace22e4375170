/*
 * Turns an attribution result into a pending deep link when the launch has none, then reports the
 * outcome.
 */
package db

import app.clipboard.HotLaunchAttribution
import app.clipboard.jumpCount
import com.white.light.valvora.SplashActivity
import com.white.light.valvora.attribution.AttributionAdData

/**
 * Completion of an attribution request, by kind. Kind 1 (a launch's HotLaunchAttribution): when
 * the client has not jumped yet, the attributed player link opens now; the result is reported as
 * the "rd" activation and validation.
 */
class ClipCallback(private val state: HotLaunchAttribution, private val kind: Int) : (AttributionAdData?) -> Unit {
    override fun invoke(adData: AttributionAdData?) {
        // Any other kind does nothing, not even the reports.
        if (kind != 1) return
        // Taken before the link is stored, so both reports tell whether this launch had no deep
        // link of its own.
        val schemeEmpty = state.deepLinkUrl.isNullOrEmpty()
        if (schemeEmpty) {
            val url = adData?.buildPlayerUri(false)
            if (!url.isNullOrEmpty()) {
                state.deepLinkUrl = url
                // The link is stored and counted even when no jump callback is set.
                jumpCount++
                state.jumpCallback?.invoke(url)
            }
        }
        SplashActivity.reportClientActivation(adData, "rd", schemeEmpty)
        SplashActivity.reportClientValidated(adData, "rd", schemeEmpty)
    }
}
