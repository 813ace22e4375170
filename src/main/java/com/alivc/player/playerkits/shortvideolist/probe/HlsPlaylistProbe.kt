/*
 * Probes HLS playlists over HTTP once per URL and reports segment timing, the init segment, the
 * first segment and CDN cache hints. inspectOnce serves the cache or claims the URL, then
 * fetchAndParse downloads the start of the playlist and parses it. If that playlist is a master
 * with a variant, fetchVariant fetches the first variant and delivers that media playlist's result
 * instead. Two concurrent maps are shared across callers, and network callbacks run on OkHttp
 * dispatcher threads.
 */
package com.alivc.player.playerkits.shortvideolist.probe

import android.os.SystemClock
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal object HlsPlaylistProbe {
    /**
     * Marks URLs whose probe is in flight or finished; putIfAbsent lets only one caller start the
     * fetch for a given URL.
     */
    private val inspected = ConcurrentHashMap<String, Boolean>()
    /**
     * Successful results, keyed by the trimmed URL passed to inspectOnce. For a master playlist,
     * the stored value is the variant's result. No entry is removed anywhere in this object.
     */
    private val cache = ConcurrentHashMap<String, Result>()

    data class Result(
        val playlistUrl: String,
        val isMaster: Boolean,
        val variantUrl: String?,
        val targetDurationSec: Int?,
        val extInfAvgSec: Double?,
        val extInfMaxSec: Double?,
        val extInfCount: Int,
        val hasExtXMap: Boolean,
        val initSegmentUrl: String?,
        val firstSegmentUrl: String?,
        val httpCode: Int?,
        val fetchCostMs: Long?,
        val cdnHit: Boolean?,
        val cacheHeaders: Map<String, String>,
        val serverTiming: String?
    )

    /**
     * Trims the input the same way inspectOnce does, so that both use the same cache keys.
     */
    fun getCached(url: String?): Result? {
        val u = url?.trim().orEmpty()
        if (u.isEmpty()) return null
        return cache[u]
    }

    fun inspectOnce(
        url: String?,
        probeTag: PlayerOkHttpTimingEventListener.ProbeTag?,
        onResult: (Result?) -> Unit
    ) {
        val u = url?.trim().orEmpty()
        // Only URLs whose path ends in .m3u8 (any case, a query such as a CDN signature aside)
        // are probed. Empty or null input returns silently without calling onResult.
        if (u.isEmpty() || !u.substringBefore('?').endsWith(".m3u8", ignoreCase = true)) return

        // A cache hit calls onResult synchronously on the caller's thread.
        val cached = cache[u]
        if (cached != null) {
            onResult(cached)
            return
        }

        // A caller that loses the claim returns without a callback, so only the first caller's
        // onResult ever receives this URL's result.
        if (inspected.putIfAbsent(u, true) != null) return

        // On a null result the mark is removed so a later call can retry, and onResult is not
        // invoked.
        fetchAndParse(u, probeTag) { result ->
            if (result == null) {
                inspected.remove(u)
                return@fetchAndParse
            }
            cache[u] = result
            onResult(result)
        }
    }

    /**
     * Built lazily with short timeouts. Its event listener factory receives each call, and the
     * probe tag set on the request travels with that call.
     */
    private val client: OkHttpClient by lazy { OkHttpClient.Builder()
        .connectTimeout(2, TimeUnit.SECONDS)
        .readTimeout(3, TimeUnit.SECONDS)
        .writeTimeout(2, TimeUnit.SECONDS)
        .eventListenerFactory(PlayerOkHttpTimingEventListener.FACTORY)
        .build() }

    private fun fetchAndParse(
        url: String,
        probeTag: PlayerOkHttpTimingEventListener.ProbeTag?,
        cb: (Result?) -> Unit
    ) {
        // The Range header asks for the first 65536 bytes. A server that ignores it sends the
        // whole body, and parse reads whatever text arrives.
        val req = Request.Builder()
            .url(url)
            .header("Range", "bytes=0-65535")
            .get()
            .apply { probeTag?.let { tag(PlayerOkHttpTimingEventListener.ProbeTag::class.java, it) } }
            .build()

        // Taken before enqueue and read in onResponse before the body is consumed, so fetchCostMs
        // spans queueing up to the arrival of the response headers, not the body download.
        val startMs = SystemClock.elapsedRealtime()
        client.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                cb(null)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val httpCode = response.code
                    val fetchCostMs = SystemClock.elapsedRealtime() - startMs
                    val text = response.body?.string().orEmpty()
                    val cacheHeaders = CdnCacheHeuristics.extractCacheHeaders(response.headers)
                    val serverTiming = CdnCacheHeuristics.extractServerTiming(response.headers)
                    val cdnHit = CdnCacheHeuristics.inferCdnHit(cacheHeaders)
                    val parsed = parse(url, text, httpCode, fetchCostMs, cdnHit, cacheHeaders, serverTiming)
                    // Only an empty or blank body yields null. A non-blank body is parsed whatever
                    // the HTTP status.
                    if (parsed == null) {
                        cb(null)
                        return
                    }
                    if (!parsed.isMaster) {
                        cb(parsed)
                        return
                    }

                    val variant = parsed.variantUrl
                    if (variant.isNullOrBlank()) {
                        cb(parsed)
                        return
                    }
                    // The same cb is handed on, so the caller receives the variant's result rather
                    // than the master's.
                    fetchVariant(url, variant, probeTag, cb)
                }
            }
        })
    }

    private fun fetchVariant(
        masterUrl: String,
        variantUrl: String,
        probeTag: PlayerOkHttpTimingEventListener.ProbeTag?,
        cb: (Result?) -> Unit
    ) {
        val req = Request.Builder()
            .url(variantUrl)
            .header("Range", "bytes=0-65535")
            .get()
            .apply {
                // Copies the tag with action "m3u8_variant" so timing events for the second
                // request can be told apart from the first.
                probeTag?.let {
                    tag(
                        PlayerOkHttpTimingEventListener.ProbeTag::class.java,
                        it.copy(action = "m3u8_variant")
                    )
                }
            }
            .build()

        val startMs = SystemClock.elapsedRealtime()
        client.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Falls back to whatever is cached under the master URL. On a first probe nothing
                // is stored there yet, so cb gets null and inspectOnce clears the mark.
                cb(cache[masterUrl])
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val httpCode = response.code
                    val fetchCostMs = SystemClock.elapsedRealtime() - startMs
                    val text = response.body?.string().orEmpty()
                    val cacheHeaders = CdnCacheHeuristics.extractCacheHeaders(response.headers)
                    val serverTiming = CdnCacheHeuristics.extractServerTiming(response.headers)
                    val cdnHit = CdnCacheHeuristics.inferCdnHit(cacheHeaders)
                    val parsed = parse(variantUrl, text, httpCode, fetchCostMs, cdnHit, cacheHeaders, serverTiming)
                    if (parsed == null) {
                        cb(cache[masterUrl])
                        return
                    }
                    // 标记为 media，并带上真实 playlist url
                    cb(parsed.copy(isMaster = false, variantUrl = variantUrl))
                }
            }
        })
    }

    private fun parse(
        playlistUrl: String,
        text: String,
        httpCode: Int?,
        fetchCostMs: Long?,
        cdnHit: Boolean?,
        cacheHeaders: Map<String, String>,
        serverTiming: String?
    ): Result? {
        if (text.isBlank()) return null
        // Lines are trimmed and blank ones dropped, so tag prefixes and URI lines match without
        // surrounding whitespace.
        val lines = text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.toList()
        if (lines.isEmpty()) return null

        var isMaster = false
        var variantUrl: String? = null
        var targetDuration: Int? = null
        var hasMap = false
        var initUrl: String? = null
        var firstSegUrl: String? = null

        val durations = ArrayList<Double>(20)
        var pendingExtInf = false

        for (line in lines) {
            // Branch order matters. After a STREAM-INF line, the first non-tag line becomes
            // variantUrl and resets pendingExtInf, so it is never taken as a segment. For example,
            // STREAM-INF followed by low/index.m3u8 sets variantUrl, and later variant URIs are
            // ignored.
            when {
                line.startsWith("#EXT-X-STREAM-INF", ignoreCase = true) -> {
                    isMaster = true
                    pendingExtInf = false
                }
                isMaster && variantUrl == null && !line.startsWith("#") -> {
                    variantUrl = resolveUrl(playlistUrl, line)
                }
                line.startsWith("#EXT-X-TARGETDURATION:", ignoreCase = true) -> {
                    targetDuration = line.substringAfter(":").trim().toIntOrNull()
                }
                line.startsWith("#EXT-X-MAP:", ignoreCase = true) -> {
                    hasMap = true
                    // For URI="init.mp4",BYTERANGE="720@0", the steps give init.mp4. Without URI=,
                    // hasMap stays true but initUrl remains null.
                    val uri = line.substringAfter("URI=", "").trim().trimStart('"').substringBefore('"')
                    if (uri.isNotBlank()) initUrl = resolveUrl(playlistUrl, uri)
                }
                line.startsWith("#EXTINF:", ignoreCase = true) -> {
                    // For #EXTINF:6.006,title, v is 6.006. Unparsable or non-positive values are
                    // skipped, but pendingExtInf is still set, so the next URI still counts as the
                    // first segment.
                    val v = line.substringAfter(":").substringBefore(",").trim().toDoubleOrNull()
                    if (v != null && v > 0) durations.add(v)
                    pendingExtInf = true
                }
                !line.startsWith("#") && pendingExtInf && firstSegUrl == null -> {
                    firstSegUrl = resolveUrl(playlistUrl, line)
                    pendingExtInf = false
                }
            }
            // Scanning stops at 20 durations, so tags appearing after the twentieth segment are
            // not read.
            if (durations.size >= 20) break
        }

        // Durations 6, 6 and 4 give avg 5.333, max 6 and extInfCount 3.
        val avg = if (durations.isEmpty()) null else durations.average()
        val max = durations.maxOrNull()

        return Result(
            playlistUrl = playlistUrl,
            isMaster = isMaster,
            variantUrl = variantUrl,
            targetDurationSec = targetDuration,
            extInfAvgSec = avg,
            extInfMaxSec = max,
            extInfCount = durations.size,
            hasExtXMap = hasMap,
            initSegmentUrl = initUrl,
            firstSegmentUrl = firstSegUrl,
            httpCode = httpCode,
            fetchCostMs = fetchCostMs,
            cdnHit = cdnHit,
            cacheHeaders = cacheHeaders,
            serverTiming = serverTiming
        )
    }

    private fun resolveUrl(base: String, ref: String): String? {
        ref.toHttpUrlOrNull()?.let { return it.toString() }
        val b = base.toHttpUrlOrNull() ?: return ref
        val r = b.resolve(ref)
        return r?.toString()
    }
}
