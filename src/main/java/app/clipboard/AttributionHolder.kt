package app.clipboard

import android.net.Uri
import app.launch.LaunchLogger
import app.log.Logger3
import com.white.light.valvora.attribution.AttributionAdData

/**
 * The install's attribution: reads the ad data that a link (app link, clipboard text) carries in
 * its query (promotion_id, distributor_id, drama_id, chapter_id) and holds the attribution once
 * it is known. The full app sends the attribution to the landing API (AttributionRequestJob, which
 * needs the AppsFlyer and GAID parts); here the ad data read on the client becomes the attribution.
 */
object AttributionHolder {
    @JvmField
    val instance = this

    /** The attribution of this install, null until known. */
    @Volatile
    @JvmStatic
    var attribution: AttributionAdData? = null

    /** The ad data [text] carries, or null when it is no link with a drama id. */
    @JvmStatic
    fun parseAdData(text: String?, source: String): AttributionAdData? {
        if (text.isNullOrBlank()) return null
        val uri = Uri.parse(text.trim())
        if (uri.isOpaque) return null
        val seriesId = uri.getQueryParameter("drama_id")
        if (seriesId.isNullOrEmpty()) return null
        return AttributionAdData(
            uri.getQueryParameter("promotion_id"),
            uri.getQueryParameter("distributor_id"),
            seriesId,
            uri.getQueryParameter("chapter_id"),
            source
        )
    }

    /**
     * Sends the launch's attribution: the ad data read from [clipLink] (or, on a first launch,
     * from the clipboard text [referrer]) becomes the attribution; a launch log waiting for it goes
     * out, and [listener] hears it.
     */
    @JvmStatic
    @JvmOverloads
    fun sendAttribution(
        isFirstLaunch: Boolean,
        referrer: String,
        clipLink: String,
        userAgent: String?,
        listener: ((AttributionAdData?) -> Unit)? = null
    ) {
        val adData = parseAdData(clipLink, "Deeplink")
            ?: if (isFirstLaunch) parseAdData(referrer, "Clipboard") else null
        Logger3.d("AttributionHelper", 12, "sendAttribution first=$isFirstLaunch, clip=$clipLink, ua=$userAgent, adData=$adData", false)
        if (adData != null) attribution = adData
        LaunchLogger.flushPendingLaunch(false)
        listener?.invoke(adData)
    }
}
