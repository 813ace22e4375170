package app.clipboard

import android.content.Context
import android.net.Uri

import com.white.light.valvora.attribution.AttributionAdData
import com.white.light.valvora.device.DeviceIdManager

import app.log.Logger3
import app.launch.LaunchLogger as LaunchTracker
import com.white.light.valvora.SplashActivity

/**
 * Runs attribution on the first cold launch. Unlike the repeat path, it clears the clipboard on a
 * jump and sends the referrer.
 */
class ColdLaunchFirstAttribution(
    private val context: Context,
    private val attributionState: HotLaunchAttribution,
    private val adData: AttributionAdData?,
    private val userAgent: String,
    private val installSource: String
) {

    suspend fun execute() {
        Logger3.d("AttributionHelper", 12, "first launch,start wait did", false)
        // Suspends until a device id exists, so jumping and reporting always come after it.
        val deviceId = DeviceIdManager.getInstance(context).awaitDeviceId()
        Logger3.d("AttributionHelper", 12, "first launch,end wait did=$deviceId", false)

        val deepLinkUrl = adData?.buildPlayerUri(false)
        attributionState.deepLinkUrl = deepLinkUrl

        if (!deepLinkUrl.isNullOrEmpty()) {
            // Clearing here keeps the same clipboard link from being picked up again on a later
            // launch once it has already led to a jump.
            ClipboardReader.clearClipboard(context)
            jumpCount++
            attributionState.jumpCallback?.invoke(attributionState.deepLinkUrl!!)
            Logger3.d("AttributionHelper", 12, "first launch,client jump success", false)
        }

        val uri = attributionState.clipboardUri?.let { Uri.parse(it) }
        val a2aData = uri?.getQueryParameter("a2a_data") ?: ""
        val isEmpty = a2aData.isEmpty()

        val referrer = attributionState.referrer ?: ""
        // The clipboard link is only reported when it carries no a2a_data parameter
        val clipLink = attributionState.clipboardUri?.let { if (isEmpty) it else "" } ?: ""
        val completeListener = attributionState.onCompleteListener

        AttributionHolder.sendAttribution(true, referrer, clipLink, userAgent, completeListener)

        LaunchTracker.scheduleLaunchLog(installSource, attributionState.clipboardUri)

        // This reads the stored field, so it matches the value written above. Null and empty both
        // count as no jump.
        val jumped = !attributionState.deepLinkUrl.isNullOrEmpty()
        SplashActivity.reportClientActivation(adData, "client", jumped)
        SplashActivity.reportClientValidated(adData, "client", jumped)
    }
}
