package app.clipboard

import com.white.light.valvora.webview.WebViewUserAgentUtil

import appcontext.AppContextHolder
import db.ClipCallback
import app.log.Logger3

/** Client jumps to an attributed player link in this process. */
var jumpCount = 0

/**
 * Holds the attribution state shared by the launch flows. The cold-launch classes read and write
 * these fields.
 */
class HotLaunchAttribution {
    var deepLinkUrl: String? = null
    var referrer: String? = null
    var clipboardUri: String? = null

    var unusedValue: String? = null
    var jumpCallback: ((String) -> Unit)? = null
    val onCompleteListener = ClipCallback(this, 1)

    /**
     * The jump callback is stored before lookup, so later cold-launch flows can invoke it.
     */
    fun onAppLinks(appLinks: String, jumpCallback: (String) -> Unit) {
        this.jumpCallback = jumpCallback
        val ua = WebViewUserAgentUtil.getUserAgent(AppContextHolder.requireContext())
        Logger3.d("AttributionHelper", 12, "AppLinks hot launch, appLinks=$appLinks, ua=$ua", false)

        val adData = AttributionHolder.parseAdData(appLinks, "Deeplink")

        // A null player uri skips the jump, but attribution below is still sent with the raw
        // appLinks.
        adData?.buildPlayerUri(false)?.let { deepLinkUrl ->
            jumpCount++
            jumpCallback.invoke(deepLinkUrl)
            Logger3.d("AttributionHelper", 12, "AppLinks hot launch,client jump success", false)
        }

        AttributionHolder.sendAttribution(false, "", appLinks, ua)
    }
}
