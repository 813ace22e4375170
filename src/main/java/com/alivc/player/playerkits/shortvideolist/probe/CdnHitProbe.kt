package com.alivc.player.playerkits.shortvideolist.probe

import app.player.analytics.PlayerAnalytics
import appcontext.AppContextHolder
import services.AppServices
import com.google.gson.Gson
import com.white.light.valvora.device.DeviceIdManager
import com.white.light.valvora.settings.PerfSampleRatioConfig
import locator.ServiceLocator
import app.log.Logger3
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import sampling.SampleGate
import settings.SettingsManager
import typeref.TypeReference
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * CDN hit probe with two modes:
 *
 * 1. **Channel A (passive)**: Called from [HlsPlaylistProbe] callbacks
 *    when an m3u8 response is received. Reports the basic CDN cache status
 *    extracted from the playlist response.
 *
 * 2. **Channel B (active)**: Sends a lightweight HEAD request to the first
 *    segment URL to check its cache status and reports it.
 *    Only fires on the **first call** for a given segment URL.
 */
object CdnHitProbe {

    private const val TAG = "CdnHitProbe"
    private const val DEFAULT_SAMPLE_RATE = 0.1

    /** Dedicated OkHttp client for HEAD probes with short timeouts */
    private val headClient: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(3, TimeUnit.SECONDS)
        builder.readTimeout(3, TimeUnit.SECONDS)
        builder.followSslRedirects(true)
        builder.build()
    }

    /** Prevent duplicate probes for the same segment URL */
    private val probed = ConcurrentHashMap<String, Boolean>()

    /**
     * Build sample key using deviceId + scene tag for deterministic sampling.
     */
    private fun buildSampleKey(): String {
        val deviceId = try {
            DeviceIdManager.getInstance(AppContextHolder.getContext()).getDeviceId()
                ?: DeviceIdManager.getInstance(AppContextHolder.getContext()).getUtdid2()
        } catch (e: Throwable) { "" }
        // A failed or null device id gives the key "|cdn_probe", so such devices share one
        // sampling bucket.
        return "${deviceId ?: ""}|cdn_probe"
    }

    /**
     * Check sampling + start HLS probe if this is an m3u8 URL.
     */
    fun probeIfSampled(url: String?, cookie: String?, userAgent: String?) {
        // Only URLs containing ".m3u8" are probed; null, blank or other URLs return before any
        // settings parsing or sampling.
        if (url.isNullOrBlank() || !url.contains(".m3u8", ignoreCase = true)) return

        val sampleKey = buildSampleKey()
        var perfConfig = PerfSampleRatioConfig()
        try {
            // When parsing fails or yields null, the default config is kept and sampling still
            // runs with its cdnProbe value.
            val parsed = Gson().fromJson(SettingsManager.rawJson(), TypeReference(PerfSampleRatioConfig::class.java))
            if (parsed != null) {
                perfConfig = parsed
            }
        } catch (e: Exception) {
            Logger3.error("SettingsManager", "Failed to parse object for key: perf_sample_ratio", e)
        }
        // Values above 1 are capped at 1; values below 0 are passed through unchanged.
        val sampleRate = perfConfig.cdnProbe.toFloat().coerceAtMost(1.0f)

        // Centralized sampling via SampleGate
        val sg = ServiceLocator.get<AppServices>(AppServices::class.java)
        // Sampling is keyed by device, so the same device gets the same decision for a given rate.
        if (!SampleGate.shouldSample(sampleRate, sampleKey))
            return

        // Mark this playback as sampled
        PlayerAnalytics.putValue(true, "cdn_probe_sampled")
        PlayerAnalytics.putValue(sampleRate, "cdn_probe_sample_rate")

        // Check cache first
        val cached = HlsPlaylistProbe.getCached(url)
        // A cached playlist result is reported synchronously on the caller's thread instead of
        // waiting for a new fetch.
        if (cached != null) {
            // Directly notify via callback
            onPlaylistResult(cached)
            return
        }

        HlsPlaylistProbe.inspectOnce(url, null) { result ->
            if (result != null) onPlaylistResult(result) else writeFinalResult(null)
        }
    }

    // ───── Internal ────────────────────────────────────────────────

    private fun onPlaylistResult(result: HlsPlaylistProbe.Result) {
        // Channel A: report playlist-level CDN hit
        result.cdnHit?.let { hit ->
            val hitStr = if (hit) "hit" else "miss"
            PlayerAnalytics.putValue(hitStr, "cdn_m3u8_hit")
        }

        // Channel B: HEAD probe on first segment (only once per URL)
        result.firstSegmentUrl?.let { tsUrl ->
            if (tsUrl.isNotBlank()) {
                // The final result is left to the HEAD callback, so writeFinalResult is not called
                // here.
                headProbeTs(tsUrl)
                return
            }
        }

        // No segment URL available → write final result from playlist data
        writeFinalResult(result.cdnHit)
    }

    /**
     * Returns without writing anything when the URL was already probed, so a repeat call leaves
     * cdn_cache_hit from the earlier probe.
     */
    private fun headProbeTs(tsUrl: String) {
        // Prevent duplicate probes
        if (probed.putIfAbsent(tsUrl, true) != null) return

        val builder = Request.Builder()
        builder.url(tsUrl)
        builder.method("HEAD", null)
        val request = builder.build()

        // Callbacks run on OkHttp's dispatcher threads, not the caller's thread.
        headClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Failure falls back to the playlist-level value stored under cdn_m3u8_hit; if
                // none was stored, the final result is "unknown".
                Logger3.log(TAG, 12, "HEAD probe failed: ${e.message}", false)
                // Clear so this URL can be retried
                probed.remove(tsUrl)
                // Fall back to playlist-level result
                val playlistHit = PlayerAnalytics.getRawValue("cdn_m3u8_hit") as? String
                val hit = when (playlistHit) {
                    "hit" -> true
                    "miss" -> false
                    else -> null
                }
                writeFinalResult(hit)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response body; a HEAD response has no body but must still be
                // closed to release the connection.
                response.use {
                    val cacheHeaders = CdnCacheHeuristics.extractCacheHeaders(it.headers)
                    val hit = CdnCacheHeuristics.inferCdnHit(cacheHeaders)

                    // Channel B: report TS-level cache status
                    val tsHit = when (hit) {
                        true -> "hit"
                        false -> "miss"
                        // null means the headers gave no usable signal, which is different from a
                        // failed request.
                        null -> "unknown"
                    }
                    PlayerAnalytics.putValue(tsHit, "cdn_ts_hit")
                    Logger3.log(TAG, 12, "HEAD probe result: cdnHit=$hit headers=$cacheHeaders", false)

                    // Write final aggregated result
                    writeFinalResult(hit)
                }
            }
        })
    }

    /**
     * Write the final aggregated `cdn_cache_hit` value.
     * Priority: HEAD probe (Channel B) > playlist header (Channel A).
     */
    private fun writeFinalResult(cdnHit: Boolean?) {
        val strValue = when (cdnHit) {
            true -> "hit"
            false -> "miss"
            null -> "unknown"
        }
        // Each call overwrites cdn_cache_hit, so the last writer wins.
        PlayerAnalytics.putValue(strValue, "cdn_cache_hit")
    }

    /** Clear probe state */
    fun clearState() {
        // Clearing lets every segment URL be probed again on its next call.
        probed.clear()
    }
}
