/*
 * Holds the install's attribution, which the landing request fills in. parseAdData reads a link's
 * query into AttributionAdData. requestAttribution hands every input to an AttributionRequestJob
 * on the IO scope; the job's callback sets the attribution, flushes the held launch log and tells
 * the listener, in that order. sendAttribution makes the same request without the SDK inputs.
 */
package app.clipboard

import android.net.Uri
import app.launch.LaunchLogger
import app.attribution.net.AttributionApi
import app.log.Logger3
import com.white.light.valvora.network.ApiResult
import eventbus.EventScopes
import kotlinx.coroutines.launch
import com.white.light.valvora.attribution.AttributionAdData

/**
 * The install's attribution: reads the ad data that a link (app link, clipboard text) carries in
 * its query (promotion_id, distributor_id, drama_id, chapter_id), sends the launch to the landing
 * API (AttributionRequestJob) and holds the attribution the backend answers.
 */
object AttributionHolder {
    /**
     * instance is the object itself, so Java code can write AttributionHolder.instance instead of
     * INSTANCE.
     */
    @JvmField
    val instance = this

    /** The attribution of this install, null until known. */
    @Volatile
    @JvmStatic
    var attribution: AttributionAdData? = null

    /** The install's media channel (1 Facebook, 2 TikTok, else 0): the login panel offers its sign-in. */
    @JvmStatic
    fun getSource(): Int = attribution?.mediaChannel ?: 0

    /** The ad data [text] carries, or null when it is no link with a drama id. */
    @JvmStatic
    fun parseAdData(text: String?, source: String): AttributionAdData? {
        // Blank text, an opaque URI, or a link with no drama_id or an empty one gives null. For
        // example, "p?drama_id=42&chapter_id=7" gives series 42, chapter 7, and null promotion and
        // distributor ids.
        if (text.isNullOrBlank()) return null
        val uri = Uri.parse(text.trim())
        // Android's getQueryParameter throws on an opaque URI, so such URIs are turned away first.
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

    /** The landing API, made once from the app's client registry. */
    @JvmField
    val apiHolder: Lazy<AttributionApi> = lazy(AttributionServiceProvider())

    /** A landing answer worth retrying, carried through the retry chain as an error. */
    class ApiErrorException(val result: ApiResult<*>) : RuntimeException((result as? ApiResult.Error)?.exception?.message)

    /**
     * Sends the launch's attribution: [referrer] (the clipboard text of a first launch) and
     * [clipLink] (the app link) go to the landing API; its answer becomes the attribution, a launch
     * log waiting for it goes out, and [listener] hears it.
     */
    @JvmStatic
    @JvmOverloads
    fun sendAttribution(
        isFirstLaunch: Boolean,
        referrer: String,
        clipLink: String,
        userAgent: String?,
        listener: ((AttributionAdData?) -> Unit)? = null
    ) = requestAttribution(isFirstLaunch, referrer, clipLink, userAgent, listener)

    /**
     * The landing request (AttributionRequestJob): the clipboard text, the app link, the user agent
     * and what the attribution SDKs gave ([afConversionData], [fbDeepLink], and [deepLink], the
     * TikTok deferred deep link).
     */
    @JvmStatic
    @JvmOverloads
    fun requestAttribution(
        isFirstLaunch: Boolean,
        referrer: String,
        clipLink: String,
        userAgent: String?,
        listener: ((AttributionAdData?) -> Unit)? = null,
        afConversionData: Map<String, Any>? = null,
        fbDeepLink: String? = null,
        deepLink: String? = null
    ) {
        Logger3.d("AttributionHelper", 12, "requestAttribution first=$isFirstLaunch, clip=$clipLink, ua=$userAgent", false)
        // The lambda is the job's result callback; its data may be null when no attribution came
        // back.
        val job = AttributionRequestJob(referrer, clipLink, userAgent, afConversionData, fbDeepLink, deepLink, isFirstLaunch) { adData ->
            attribution = adData
            // Stored first, so the launch log flushed next sees the answer. DelayedRunnable's
            // timer flushes the same log with true.
            LaunchLogger.flushPendingLaunch(false)
            listener?.invoke(adData)
        }
        // Launched and not awaited, so requestAttribution returns without waiting for the request.
        EventScopes.ioScope.launch { job.execute() }
    }
}
