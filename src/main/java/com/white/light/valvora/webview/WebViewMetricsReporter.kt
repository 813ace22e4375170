/*
 * Measures H5 page loads and JS bridge calls in a WebView and reports them as analytics events
 * through ReportUtil. A PageSession records monotonic timestamps for the load request, page start,
 * first visible content and page finish, then sends at most one perf or error event per load. A
 * bridge call is timed by a BridgeCallTrace, which runs from an onCall*Start method to
 * reportBridgeCallEnd. Fast successful events are sampled using a rate and a key built from the
 * device id, host and path. Slow or failed events skip sampling and are sent with rate 1.
 */
package com.white.light.valvora.webview

import android.net.Uri
import android.os.SystemClock
import com.white.light.valvora.device.DeviceIdManager
import appcontext.AppContextHolder
import services.AppServices
import app.report.Sampler as ReportSampler
import app.report.ReportUtil
import locator.ServiceLocator

object WebViewMetricsReporter {

    private const val EVENT_H5_PAGE_PERF = "h5_page_perf"
    private const val EVENT_H5_PAGE_ERROR = "h5_page_error"
    private const val EVENT_H5_JSBRIDGE_CALL = "h5_jsbridge_call"

    private const val SLOW_H5_OPEN_THRESHOLD_MS = 3_000L
    private const val SLOW_WHITE_SCREEN_THRESHOLD_MS = 1_500L
    private const val SLOW_JSBRIDGE_CALL_THRESHOLD_MS = 1_000L

    private const val BRIDGE_DIRECTION_NATIVE_TO_JS = "native_to_js"
    private const val BRIDGE_DIRECTION_JS_TO_NATIVE = "js_to_native"

    /**
     * Sampling rate for fast page perf events. Values above 1 are capped to 1. It is volatile so
     * that a write on one thread is seen by the threads that report.
     */
    @Volatile
    var pagePerfSampleRate: Float = 0.1f

    @Volatile
    var bridgeSuccessSampleRate: Float = 0.1f

    fun createPageSession(): PageSession {
        return PageSession()
    }

    fun onCallJsStart(
        pageUrl: String?,
        method: String,
        hasCallback: Boolean,
    ): BridgeCallTrace {
        return BridgeCallTrace(
            pageUrl = pageUrl,
            method = method,
            direction = BRIDGE_DIRECTION_NATIVE_TO_JS,
            hasCallback = hasCallback,
            startAtMs = nowMs(),
        )
    }

    fun onCallNativeStart(
        pageUrl: String?,
        method: String,
        hasCallback: Boolean,
    ): BridgeCallTrace {
        return BridgeCallTrace(
            pageUrl = pageUrl,
            method = method,
            direction = BRIDGE_DIRECTION_JS_TO_NATIVE,
            hasCallback = hasCallback,
            startAtMs = nowMs(),
        )
    }

    fun reportBridgeCallEnd(
        trace: BridgeCallTrace,
        success: Boolean,
        errorCode: Int? = null,
        errorMessage: String? = null,
    ) {
        // The cost is clamped at 0, so a trace built with a later startAtMs cannot give a negative
        // cost.
        val costMs = (nowMs() - trace.startAtMs).coerceAtLeast(0L)
        val slow = costMs >= SLOW_JSBRIDGE_CALL_THRESHOLD_MS
        // Failures and slow calls skip sampling and use rate 1; a call is slow at 1000 ms or more,
        // so a 1200 ms call qualifies. Only fast successes use bridgeSuccessSampleRate.
        val effectiveSampleRate = if (!success || slow) {
            1f
        } else {
            val rate = bridgeSuccessSampleRate
            // Result is not used
            ServiceLocator.get(AppServices::class.java)
            rate.coerceAtMost(1f)
        }
        // The key given to the sampler joins the device id, direction, method, host and path with
        // "|".
        val sampleKey = buildBridgeSampleKey(trace)
        // This guard repeats the success and slow test, so the sampler is asked only about fast
        // successes.
        if (success && !slow && !ReportSampler.shouldSample(effectiveSampleRate, sampleKey)) {
            return
        }

        val parsedUrl = parseUrl(trace.pageUrl)
        val params = mutableMapOf<String, Any?>(
            "page_url_host" to parsedUrl.host,
            "page_url_path" to parsedUrl.path,
            "page_scheme" to parsedUrl.scheme,
            "bridge_method" to trace.method,
            "bridge_direction" to trace.direction,
            "bridge_has_callback" to trace.hasCallback,
            "bridge_success" to success,
            "bridge_cost_ms" to costMs,
            "bridge_is_slow" to slow,
            "is_sampled" to (effectiveSampleRate < 1f),
            "sample_rate" to effectiveSampleRate,
        )
        if (errorCode != null) {
            params["bridge_error_code"] = errorCode
        }
        errorMessage?.takeIf { it.isNotBlank() }?.let {
            params["bridge_error_message"] = it
        }
        // Removes null-valued entries, such as a host or path that parsing could not find, so the
        // report holds only values that are present.
        params.entries.removeAll { it.value == null }
        ReportUtil.report(EVENT_H5_JSBRIDGE_CALL, params)
    }

    /**
     * Tracks one page load at a time. Each new load resets the timestamps, and hasReported allows
     * at most one perf or error event per load. A timestamp of 0 means it has not been recorded
     * yet.
     */
    class PageSession {
        /**
         * Set at construction, so the first load's open time includes the time before the load was
         * requested. Later loads restart it in onLoadRequested.
         */
        private var entryStartAtMs: Long = nowMs()
        private var isFirstLoad: Boolean = true
        private var loadRequestedAtMs: Long = 0L
        private var pageStartedAtMs: Long = 0L
        private var pageFinishedAtMs: Long = 0L
        private var firstVisibleAtMs: Long = 0L
        private var currentUrl: String? = null
        private var hasReported: Boolean = false

        fun onLoadRequested(url: String?) {
            val now = nowMs()
            // Only the first load keeps the construction time as its entry start.
            if (!isFirstLoad) {
                entryStartAtMs = now
            }
            isFirstLoad = false
            currentUrl = url
            loadRequestedAtMs = now
            pageStartedAtMs = 0L
            pageFinishedAtMs = 0L
            firstVisibleAtMs = 0L
            hasReported = false
        }

        fun onPageStarted(url: String?) {
            // A page start with no earlier load request, or with a different non-null URL, is
            // treated as a new load. The session is reset before timing begins.
            if (loadRequestedAtMs == 0L || (url != null && currentUrl != url)) {
                onLoadRequested(url)
            }
            if (pageStartedAtMs == 0L) {
                pageStartedAtMs = nowMs()
            }
            // A null URL keeps the URL already known.
            currentUrl = url ?: currentUrl
        }

        fun onPageFinished(url: String?) {
            // After a perf or error event has been sent, later finish callbacks are ignored until
            // onLoadRequested resets the session.
            if (hasReported) return
            currentUrl = url ?: currentUrl
            if (pageFinishedAtMs == 0L) {
                pageFinishedAtMs = nowMs()
            }
            if (firstVisibleAtMs == 0L) {
                // Use page finished as fallback first-screen timestamp
                firstVisibleAtMs = pageFinishedAtMs
            }
            reportPagePerf()
        }

        fun onFirstContentVisible(url: String?) {
            if (hasReported) return
            currentUrl = url ?: currentUrl
            // Keeps the first visible time, so repeated callbacks do not move it.
            if (firstVisibleAtMs == 0L) {
                firstVisibleAtMs = nowMs()
            }
        }

        fun onMainFrameError(
            url: String?,
            errorType: String,
            errorCode: Int,
            errorMessage: String?,
        ) {
            if (hasReported) return
            currentUrl = url ?: currentUrl
            // Marked as reported first, so a later onPageFinished does not send a perf event for a
            // failed load.
            hasReported = true
            val now = nowMs()
            // With no load request, the base falls back to now and white_screen_ms becomes 0. With
            // no page start, first_screen_visible_ms uses the same base. All three durations here
            // run up to the time of the error, not to first visible content.
            val base = loadRequestedAtMs.takeIf { it > 0L } ?: now
            val pageStart = if (pageStartedAtMs > 0L) pageStartedAtMs else base
            val parsedUrl = parseUrl(currentUrl)
            val rawParams = mapOf(
                "page_url_host" to parsedUrl.host,
                "page_url_path" to parsedUrl.path,
                "page_scheme" to parsedUrl.scheme,
                "error_type" to errorType,
                "error_code" to errorCode,
                "error_message" to errorMessage,
                "h5_open_ms" to (now - entryStartAtMs).coerceAtLeast(0L),
                "white_screen_ms" to (now - base).coerceAtLeast(0L),
                "first_screen_visible_ms" to (now - pageStart).coerceAtLeast(0L),
                "is_sampled" to false,
                "sample_rate" to 1f,
            )
            val params = rawParams.toMutableMap()
            params.entries.removeAll { it.value == null }
            ReportUtil.report(EVENT_H5_PAGE_ERROR, params)
        }

        private fun reportPagePerf() {
            if (hasReported) return
            // Set before sampling, so a load that sampling drops is not reported later either.
            hasReported = true

            val parsedUrl = parseUrl(currentUrl)
            // Falls back to the finish time if no load request was seen. Example: entry 800,
            // request 1000, start 1200, visible 2500 and finish 3000 give open 1700, white screen
            // 1500, first screen 1300 and finish 2000.
            val base = loadRequestedAtMs.takeIf { it > 0L } ?: pageFinishedAtMs
            val pageStart = if (pageStartedAtMs > 0L) pageStartedAtMs else base
            val h5OpenMs = (firstVisibleAtMs - entryStartAtMs).coerceAtLeast(0L)
            val whiteScreenMs = (firstVisibleAtMs - base).coerceAtLeast(0L)
            val firstScreenVisibleMs = (firstVisibleAtMs - pageStart).coerceAtLeast(0L)
            val pageFinishMs = (pageFinishedAtMs - base).coerceAtLeast(0L)
            // A load is slow if open time reaches 3000 ms or white screen reaches 1500 ms. The
            // example above is slow because of its 1500 ms white screen, so it skips sampling.
            val slow = h5OpenMs >= SLOW_H5_OPEN_THRESHOLD_MS ||
                whiteScreenMs >= SLOW_WHITE_SCREEN_THRESHOLD_MS
            val effectiveSampleRate = if (slow) {
                1f
            } else {
                val rate = pagePerfSampleRate
                // Result is not used
                ServiceLocator.get(AppServices::class.java)
                rate.coerceAtMost(1f)
            }
            // The page key uses the device id, host and path only, so the query and fragment do
            // not affect sampling.
            val sampleKey = buildPageSampleKey(parsedUrl)
            if (!slow && !ReportSampler.shouldSample(effectiveSampleRate, sampleKey)) {
                return
            }

            val rawParams = mapOf(
                "page_url_host" to parsedUrl.host,
                "page_url_path" to parsedUrl.path,
                "page_scheme" to parsedUrl.scheme,
                "h5_open_ms" to h5OpenMs,
                "white_screen_ms" to whiteScreenMs,
                "first_screen_visible_ms" to firstScreenVisibleMs,
                "page_finish_ms" to pageFinishMs,
                "is_slow" to slow,
                "is_sampled" to (effectiveSampleRate < 1f),
                "sample_rate" to effectiveSampleRate,
            )
            val params = rawParams.toMutableMap()
            params.entries.removeAll { it.value == null }
            ReportUtil.report(EVENT_H5_PAGE_PERF, params)
        }
    }

    data class BridgeCallTrace(
        val pageUrl: String?,
        val method: String,
        val direction: String,
        val hasCallback: Boolean,
        val startAtMs: Long,
    )

    /**
     * elapsedRealtime is monotonic and includes deep sleep, so changes to the wall clock do not
     * distort durations.
     */
    private fun nowMs(): Long = SystemClock.elapsedRealtime()

    private fun buildBridgeSampleKey(trace: BridgeCallTrace): String {
        val parsedUrl = parseUrl(trace.pageUrl)
        return listOf(
            resolveDeviceId(),
            trace.direction,
            trace.method,
            parsedUrl.host.orEmpty(),
            parsedUrl.path.orEmpty(),
        )
            .joinToString("|")
    }

    private fun buildPageSampleKey(parsedUrl: PageUrlInfo): String {
        return listOf(
            resolveDeviceId(),
            parsedUrl.host.orEmpty(),
            parsedUrl.path.orEmpty(),
        )
            .joinToString("|")
    }

    /**
     * Falls back to getUtdid2 when getDeviceId returns null. Any exception gives an empty string,
     * so sample keys can still be built.
     */
    private fun resolveDeviceId(): String {
        return runCatching {
            DeviceIdManager.getInstance(
                AppContextHolder.context
            ).getDeviceId() ?: run {
                DeviceIdManager.getInstance(AppContextHolder.context)
                DeviceIdManager.getUtdid2()
            }
        }.getOrNull().orEmpty()
    }

    private fun parseUrl(url: String?): PageUrlInfo {
        // Null, empty or blank URLs give an all-null PageUrlInfo, and so do parse failures. Those
        // null fields are then dropped from reports.
        if (url.isNullOrBlank()) {
            return PageUrlInfo(
                scheme = null,
                host = null,
                path = null,
            )
        }
        return runCatching {
            val uri = Uri.parse(url)
            PageUrlInfo(
                scheme = uri.scheme,
                host = uri.host,
                path = uri.path,
            )
        }.getOrElse {
            PageUrlInfo(
                scheme = null,
                host = null,
                path = null,
            )
        }
    }

    data class PageUrlInfo(
        val scheme: String?,
        val host: String?,
        val path: String?,
    )
}
