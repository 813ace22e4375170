package com.alivc.player.playerkits.shortvideolist.probe

import okhttp3.Headers

/**
 * Extracts CDN cache indicators from response headers and provides
 * a best-effort cache hit/miss heuristic.
 *
 * ## Collected headers
 *
 * - `Age`
 * - `Via`
 * - `X-Cache`
 * - `X-Cache-Hits`
 * - `CF-Cache-Status`
 * - `CF-Ray`
 * - `X-Served-By`
 */
object CdnCacheHeuristics {

    /**
     * Extract all available cache-related headers from the response.
     *
     * @param h The OkHttp [Headers] collection
     * @return A map of extracted cache header -> value
     */
    fun extractCacheHeaders(h: Headers): Map<String, String> =
        buildMap {
            // OkHttp header lookup ignores case and returns the last value when a header repeats;
            // absent headers are left out of the map rather than stored as empty strings.
            h["Age"]?.let { put("Age", it) }
            h["Via"]?.let { put("Via", it) }
            h["X-Cache"]?.let { put("X-Cache", it) }
            h["X-Cache-Hits"]?.let { put("X-Cache-Hits", it) }
            h["CF-Cache-Status"]?.let { put("CF-Cache-Status", it) }
            h["CF-Ray"]?.let { put("CF-Ray", it) }
            h["X-Served-By"]?.let { put("X-Served-By", it) }
        }

    /**
     * Extract all Server-Timing header values.
     *
     * @return The Server-Timing value(s) joined with "; ", or `null` if absent
     */
    fun extractServerTiming(h: Headers): String? {
        val values = h.values("Server-Timing")
        // An empty list yields null instead of "", so callers can tell "no header" from "empty
        // header". Two values "a" and "b" become "a; b".
        return values.takeIf { it.isNotEmpty() }?.joinToString("; ")
    }

    /**
     * Best-effort heuristic for whether a CDN cache hit occurred.
     *
     * Returns:
     * - `true`  — CDN likely served from its cache (HIT / REVALIDATED / STALE / UPDATING)
     * - `false` — Request went to origin (MISS / BYPASS / DYNAMIC)
     * - `null`  — Insufficient information
     *
     * @param cacheHeaders Pre-extracted map from [extractCacheHeaders]
     */
    fun inferCdnHit(cacheHeaders: Map<String, String>): Boolean? {
        // Priority 1: Cloudflare CF-Cache-Status
        cacheHeaders["CF-Cache-Status"]?.uppercase()?.let { status ->
            return when {
                // Matching uses contains on the uppercased value, so "hit" or "EXPIRED-HIT" counts
                // as a hit; hit words are tested before miss words.
                status.contains("HIT") || status.contains("REVALIDATED") ||
                        status.contains("STALE") || status.contains("UPDATING") -> true
                // Any other status returns null here and does not fall through to X-Cache.
                status.contains("MISS") || status.contains("BYPASS") ||
                        status.contains("DYNAMIC") -> false
                else -> null
            }
        }

        // Priority 2: X-Cache
        cacheHeaders["X-Cache"]?.uppercase()?.let { value ->
            return when {
                // A multi-hop value such as "MISS, HIT" contains HIT and counts as a hit, because
                // HIT is tested first.
                value.contains("HIT") -> true
                value.contains("MISS") -> false
                else -> null
            }
        }

        // Headers such as Age or Via are collected but never decide the result.
        return null
    }
}
