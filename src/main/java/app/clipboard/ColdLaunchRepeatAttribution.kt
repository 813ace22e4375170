package app.clipboard

import android.content.Context

import com.white.light.valvora.attribution.AttributionAdData
import com.white.light.valvora.device.DeviceIdManager

import app.log.Logger3
import app.launch.LaunchLogger as LaunchTracker
import com.white.light.valvora.SplashActivity

/**
 * Runs attribution on cold launches after the first. The referrer is never sent, and the clipboard
 * is left untouched.
 */
class ColdLaunchRepeatAttribution(
    private val context: Context,
    private val attributionState: HotLaunchAttribution,
    private val adData: AttributionAdData?,
    private val userAgent: String,
    private val installSource: String
) {

    suspend fun execute() {
        Logger3.d("AttributionHelper", 12, "not first launch,start wait did", false)
        val deviceId = DeviceIdManager.getInstance(context).awaitDeviceId()
        Logger3.d("AttributionHelper", 12, "not first launch,end wait did=$deviceId", false)

        val deepLinkUrl = adData?.buildPlayerUri(false)
        attributionState.deepLinkUrl = deepLinkUrl

        // An empty or null player uri means no jump happens. Attribution is still sent and the
        // result is still tracked below.
        if (!deepLinkUrl.isNullOrEmpty()) {
            jumpCount++
            attributionState.jumpCallback?.invoke(attributionState.deepLinkUrl!!)
            Logger3.d("AttributionHelper", 12, "not first launch,client jump success", false)
        }

        // Unlike the first-launch path, the clipboard link is sent whether or not it carries
        // a2a_data.
        val clipLink = attributionState.clipboardUri ?: ""
        val completeListener = attributionState.onCompleteListener

        AttributionHolder.sendAttribution(false, "", clipLink, userAgent, completeListener)

        LaunchTracker.scheduleLaunchLog(installSource, attributionState.clipboardUri)

        val jumped = !attributionState.deepLinkUrl.isNullOrEmpty()
        SplashActivity.reportClientActivation(adData, "client", jumped)
        SplashActivity.reportClientValidated(adData, "client", jumped)
    }
}
