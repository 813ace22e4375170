/*
 * Collects image-load telemetry from three callback kinds (pipeline, network and render) plus
 * "visible attempt" signals, logs them and turns them into report events. Pipeline and network
 * results are timestamped and stored in size-capped, access-ordered LRU maps, so a render reported
 * later can join them by traceId, then requestId, then scenario plus sanitized URL, within a
 * 10-second window. Visible attempts sit in a concurrent map keyed by traceId, and each one leaves
 * it through exactly one exit: render, pipeline failure, timeout or abandon. Failure and timeout
 * exits emit an unsampled gray event. For a render to pick up stage and network timings, its
 * pipeline and network callbacks must be reported before it.
 */
package com.white.light.valvora.image

import android.os.SystemClock
import locator.ServiceLocator
import app.log.Logger3
import app.report.ReportUtil
import app.report.Sampler
import services.AppServices
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 图片链路监控上报。
 *
 * - 缓存 pipeline / network 两类回调，在渲染完成、加载失败、灰态时按 traceId / requestId / url 关联后上报埋点
 * - 时间统一使用 `elapsedRealtime` 单调时钟
 */
object ImageMonitor {
    /**
     * Log tag passed to every Logger3.d call in this object.
     */
    const val TAG = "ImageMonitor"

    /** 网络单条详情埋点：是否上报（默认关闭） */
    @Volatile
    var networkEventEnabled = false

    /** 通过 traceId / url / network 关联缓存记录的有效时间窗 */
    private const val JOIN_WINDOW_MS = 10_000L

    // ── Fresco Producer 名常量 ────────────────────
    const val PRODUCER_MEM_ENCODED = "EncodedMemoryCacheProducer"
    /**
     * These names are the keys looked up in PipelineMetrics.producerCostMs; a producer missing
     * from the map yields null, and that stage field is then dropped from the reported params.
     */
    const val PRODUCER_DISK = "DiskCacheProducer"
    const val PRODUCER_MEM_BITMAP = "BitmapMemoryCacheProducer"
    const val PRODUCER_NETWORK = "NetworkFetchProducer"
    const val PRODUCER_DECODE = "DecodeProducer"

    // ── 埋点开关 / 采样 ──────

    /** logcat 日志开关 */
    @Volatile
    var logEnabled = true

    /** 埋点上报开关 */
    @Volatile
    var reportEnabled = true

    /** 图片埋点采样率 0-1 */
    @Volatile
    var sampleRate = 1f

    /**
     * 网络单条详情埋点采样率 0-1，默认 0.1。
     */
    @Volatile
    var networkSampleRate = 0.1f

    const val DEFAULT_GRAY_TIMEOUT_MS = 2000L

    /**
     * Event names passed to ReportUtil.report: one for the visible attempt, one per network call,
     * one for gray, one for a successful render and one for a pipeline failure.
     */
    private const val EVENT_IMAGE_VISIBLE_ATTEMPT = "image_visible_attempt"
    private const val EVENT_IMAGE_LOAD_NETWORK = "image_load_network"
    private const val EVENT_IMAGE_GRAY_VISIBLE = "image_gray_visible"
    private const val EVENT_IMAGE_LOAD = "image_load_perf"
    private const val EVENT_IMAGE_LOAD_FAIL = "image_load_fail"

    // ── Cache ───────────────────────────────────────────────────

    /** 各缓存的最大条数，超出后按 LRU 淘汰 */
    private const val CACHE_MAX_SIZE = 500
    /** 带写入时间的缓存值 */
    data class Cached<T>(val atMs: Long, val value: T)
    /**
     * Stored form of a visible attempt, copied field by field from VisibleAttemptMetrics; traceId
     * is non-null because it is the key of visibleAttemptMap. Its submitAtMs and visibleAtMs are
     * later subtracted from nowMs(), so they must come from the same clock.
     */
    data class VisibleAttempt(
        val requestId: String?,
        val traceId: String,
        val url: String?,
        val scenario: String?,
        val adapterPosition: Int? = null,
        val submitAtMs: Long,
        val visibleAtMs: Long,
        val visibleRatio: Float,
        val viewWidth: Int?,
        val viewHeight: Int?,
    )

    /**
     * Caller-facing input of reportVisibleAttempt; the timestamps are expected on the
     * elapsedRealtime scale of nowMs().
     */
    data class VisibleAttemptMetrics(
        val requestId: String?,
        val traceId: String,
        val url: String?,
        val scenario: String?,
        val adapterPosition: Int? = null,
        val submitAtMs: Long,
        val visibleAtMs: Long,
        val visibleRatio: Float,
        val viewWidth: Int? = null,
        val viewHeight: Int? = null,
    )

    /** 图片管线监控缓存（key = requestId） */
    private val pipelineCache: LinkedHashMap<String, Cached<PipelineMetrics>> =
        object : LinkedHashMap<String, Cached<PipelineMetrics>>(CACHE_MAX_SIZE, 0.75f, true) {
            /**
             * The third constructor argument (true) makes iteration access-ordered, so reads also
             * refresh an entry. Inserting a 501st key evicts the least recently read or written
             * entry, not the oldest write.
             */
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Cached<PipelineMetrics>>) =
                size > CACHE_MAX_SIZE
        }

    /** 图片管线监控缓存（key = traceId） */
    private val pipelineTraceCache: LinkedHashMap<String, Cached<PipelineMetrics>> =
        object : LinkedHashMap<String, Cached<PipelineMetrics>>(CACHE_MAX_SIZE, 0.75f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Cached<PipelineMetrics>>) =
                size > CACHE_MAX_SIZE
        }

    /** 图片管线监控缓存（key = 场景|规范化 URL） */
    private val pipelineByUrlCache: LinkedHashMap<String, Cached<PipelineMetrics>> =
        object : LinkedHashMap<String, Cached<PipelineMetrics>>(CACHE_MAX_SIZE, 0.75f, true) {
            // Keys here have the form "scenario|sanitizedUrl" built by pipelineKey, so the same
            // URL shown in two scenarios is stored as two entries.
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Cached<PipelineMetrics>>) =
                size > CACHE_MAX_SIZE
        }

    /** 图片网络事件缓存（key = 规范化 URL） */
    private val networkCache: LinkedHashMap<String, Cached<NetworkMetrics>> =
        object : LinkedHashMap<String, Cached<NetworkMetrics>>(CACHE_MAX_SIZE, 0.75f, true) {
            // Keyed by sanitizeUrl(url), so requests that differ only in query string or fragment
            // overwrite each other; the last write wins.
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Cached<NetworkMetrics>>) =
                size > CACHE_MAX_SIZE
        }

    /** 按 traceId 记录已可见但尚未结束的加载；渲染完成、失败、超时或放弃时移除 */
    private val visibleAttemptMap = ConcurrentHashMap<String, VisibleAttempt>()

    /**
     * Makes the legend print at most once per process, even when several threads report at the
     * same time.
     */
    private val legendPrinted = AtomicBoolean(false)

    /**
     * One finished network call. On caching, url is replaced by its sanitized form, so stored
     * copies never carry a query or fragment.
     */
    data class NetworkMetrics(
        val url: String,
        val success: Boolean,
        val isHttps: Boolean,
        val protocol: String?,
        val isCdnHit: Boolean?,
        val reusedConnection: Boolean,
        val connectionId: Int?,
        val inFlightOnConnection: Int?,
        val responseCode: Int?,
        val cacheHeaders: Map<String, String>,
        val serverTiming: String?,
        val estimatedWaitForFirstByteMs: Long,
        val totalMs: Long,
        val dnsMs: Long,
        val connectMs: Long,
        val tlsMs: Long,
        val requestHeadersMs: Long,
        val requestBodyMs: Long,
        val ttfbMs: Long,
        val responseHeadersMs: Long,
        val downloadMs: Long,
        val error: String?,
    )

    /**
     * Monotonic clock that keeps counting through deep sleep. Every Cached.atMs and every gray
     * duration is measured against it, so wall-clock time must not be mixed in.
     */
    fun nowMs(): Long = SystemClock.elapsedRealtime()

    // ═══════════════════════════════════════════════════════════
    //  logcat 日志（含一次性 legend）
    // ═══════════════════════════════════════════════════════════

    private fun printLegendOnce() {
        // Returns before touching the flag, so if logging is off on the first call the legend is
        // still printed once logging is turned on later.
        if (!logEnabled) return
        if (!legendPrinted.compareAndSet(false, true)) return
        Logger3.d(
            TAG,
            4,
            "legend: total=网络总耗时; ttfb=首包(响应头开始)耗时; " +
                "waitFirstByte~=ttfb-握手/发送成本(近似服务端/回源/排队); " +
                "download=响应体下载耗时; reused=是否复用连接; inflight=同连接并发(call)数; " +
                "cacheHdr/serverTiming=CDN/回源/服务端分段线索",
            false,
        )
    }

    /**
     * Writes the same metrics into up to three maps. Each map takes only its own lock and no lock
     * is nested, so the writes are not atomic as a group and a reader may briefly see only some of
     * them.
     */
    private fun cachePipeline(metrics: PipelineMetrics) {
        synchronized(pipelineCache) {
            pipelineCache[metrics.requestId] = Cached(nowMs(), metrics)
        }
        // A null or blank traceId is never indexed, so findPipelineByTraceId cannot return a
        // pipeline for it.
        metrics.traceId?.takeIf { it.isNotBlank() }?.let { traceId ->
            synchronized(pipelineTraceCache) {
                pipelineTraceCache[traceId] = Cached(nowMs(), metrics)
            }
        }
        // With a null or blank URL there is no URL key; the request is then reachable only by
        // requestId or traceId.
        val urlKey = pipelineKey(metrics.url, metrics.scenario) ?: return
        synchronized(pipelineByUrlCache) {
            pipelineByUrlCache[urlKey] = Cached(nowMs(), metrics)
        }
    }

    private fun cacheNetwork(metrics: NetworkMetrics) {
        // sanitizeUrl returns null for a non-null url only when it is blank, so the fallback
        // stores blank URLs under their raw value. findNetwork rejects blank input, so it never
        // reads those entries.
        val key = sanitizeUrl(metrics.url) ?: metrics.url
        synchronized(networkCache) {
            networkCache[key] = Cached(nowMs(), metrics.copy(url = key))
        }
    }

    private fun findPipeline(requestId: String?): PipelineMetrics? {
        if (requestId.isNullOrBlank()) return null
        // Unlike the traceId, URL and network lookups, this one applies no JOIN_WINDOW_MS check,
        // so it can return a record of any age still held in the LRU.
        return synchronized(pipelineCache) {
            pipelineCache[requestId]
        }?.value
    }

    private fun findPipelineByTraceId(traceId: String?): PipelineMetrics? {
        if (traceId.isNullOrBlank()) return null
        // Even a read takes the lock, because get on an access-ordered LinkedHashMap reorders the
        // map and so mutates it.
        val cached = synchronized(pipelineTraceCache) {
            pipelineTraceCache[traceId]
        } ?: return null
        // Example: written at 1000 and read at 11000 gives 10000 ≤ 10000, so the record is
        // returned; read at 11001, null. Stale entries are not removed here, only ignored.
        return if (nowMs() - cached.atMs <= JOIN_WINDOW_MS) cached.value else null
    }

    private fun findPipelineByUrl(url: String?, scenario: String?): PipelineMetrics? {
        val key = pipelineKey(url, scenario) ?: return null
        val cached = synchronized(pipelineByUrlCache) {
            pipelineByUrlCache[key]
        } ?: return null
        return if (nowMs() - cached.atMs <= JOIN_WINDOW_MS) cached.value else null
    }

    /**
     * Lookup order is by specificity: traceId (windowed), then requestId (unwindowed), then
     * scenario|URL (windowed). The first non-null hit wins.
     */
    private fun findAnyPipeline(
        traceId: String?,
        requestId: String?,
        url: String?,
        scenario: String?,
    ): PipelineMetrics? =
        findPipelineByTraceId(traceId)
            ?: findPipeline(requestId)
            ?: findPipelineByUrl(url, scenario)

    private fun pipelineKey(url: String?, scenario: String?): String? {
        val sanitizedUrl = sanitizeUrl(url) ?: return null
        return "${scenario.orEmpty()}|$sanitizedUrl"
    }

    private fun findNetwork(url: String?): NetworkMetrics? {
        val key = sanitizeUrl(url) ?: return null
        val cached = synchronized(networkCache) {
            networkCache[key]
        } ?: return null
        return if (nowMs() - cached.atMs <= JOIN_WINDOW_MS) cached.value else null
    }

    private fun sanitizeUrl(url: String?): String? =
        url
            ?.takeIf { it.isNotBlank() }
            ?.substringBefore('#')
            ?.substringBefore('?')

    /**
     * Every sampling decision in this object goes through this one function; rate and key are
     * passed on unchanged.
     */
    private fun shouldSample(rate: Float, key: String?): Boolean =
        Sampler.shouldSample(rate, key)

    /**
     * Ends an attempt silently: no gray event is reported, and any later reportGrayTimeout or
     * pipeline failure for this traceId finds nothing.
     */
    fun abandonVisibleAttempt(traceId: String?) {
        if (traceId.isNullOrBlank()) return
        visibleAttemptMap.remove(traceId)
    }

    /**
     * Caches before logging or reporting, so a render arriving within JOIN_WINDOW_MS can join
     * these timings even if the network event itself is sampled out or disabled.
     */
    fun reportNetwork(metrics: NetworkMetrics) {
        printLegendOnce()
        cacheNetwork(metrics)
        if (logEnabled) {
            val message = buildString {
                append("network ")
                append(if (metrics.success) "success" else "fail")
                append(", https=").append(metrics.isHttps)
                append(", protocol=").append(metrics.protocol)
                append(", reused=").append(metrics.reusedConnection)
                append(", connId=").append(metrics.connectionId)
                append(", inflight=").append(metrics.inFlightOnConnection)
                append(", code=").append(metrics.responseCode)
                append(", total=").append(metrics.totalMs)
                append("ms, dns=").append(metrics.dnsMs)
                append("ms, connect=").append(metrics.connectMs)
                append("ms, tls=").append(metrics.tlsMs)
                append("ms, reqHdr=").append(metrics.requestHeadersMs)
                append("ms, reqBody=").append(metrics.requestBodyMs)
                append("ms, ttfb=").append(metrics.ttfbMs)
                append("ms, waitFirstByte~=").append(metrics.estimatedWaitForFirstByteMs)
                append("ms, respHdr=").append(metrics.responseHeadersMs)
                append("ms, download=").append(metrics.downloadMs)
                append("ms")
                if (!metrics.serverTiming.isNullOrBlank()) {
                    append(", serverTiming=").append(metrics.serverTiming)
                }
                if (metrics.cacheHeaders.isNotEmpty()) {
                    append(", cacheHdr=").append(metrics.cacheHeaders)
                }
                if (!metrics.success) {
                    append(", err=").append(metrics.error)
                }
                append(", url=").append(metrics.url)
            }
            Logger3.d(TAG, 4, message, false)
        }
        // Applies its own report flags and network sampling; caching and logging above happen
        // regardless of them.
        reportImageNetwork(metrics)
    }

    fun reportPipeline(metrics: PipelineMetrics) {
        printLegendOnce()
        cachePipeline(metrics)
        if (logEnabled) {
            // Any missing stage is logged as "nullms"; no default is used.
            val netMs = metrics.producerCostMs[PRODUCER_NETWORK]
            val diskMs = metrics.producerCostMs[PRODUCER_DISK]
            val decodeMs = metrics.producerCostMs[PRODUCER_DECODE]
            val memBitmapMs = metrics.producerCostMs[PRODUCER_MEM_BITMAP]
            val memEncodedMs = metrics.producerCostMs[PRODUCER_MEM_ENCODED]
            Logger3.d(
                TAG,
                4,
                "pipeline ${if (metrics.success) "success" else "fail"}, scenario=${metrics.scenario}, " +
                    "source=${metrics.source}, total=${metrics.totalMs}ms, net=${netMs}ms, disk=${diskMs}ms, " +
                    "decode=${decodeMs}ms, memBmp=${memBitmapMs}ms, memEnc=${memEncodedMs}ms, " +
                    "url=${metrics.url}, requestId=${metrics.requestId}",
                false,
            )
        }
        // Only failures branch here. The gray report runs first and removes the attempt; the fail
        // event follows with its own sampling. A successful pipeline leaves the attempt for render
        // or timeout to end.
        if (!metrics.success) {
            reportGrayOnPipelineFailure(metrics)
            reportImageFail(metrics)
        }
    }

    fun reportRender(metrics: RenderMetrics) {
        printLegendOnce()
        // Ends the attempt before logging and before any sampling or report flag, so every render
        // with a traceId prevents a later gray timeout.
        metrics.traceId?.let { finishVisibleAttempt(it) }
        if (logEnabled) {
            // A size is shown only when both dimensions are known; otherwise "img=null" is logged.
            val size = if (metrics.imageWidth != null && metrics.imageHeight != null) {
                "${metrics.imageWidth}x${metrics.imageHeight}"
            } else {
                null
            }
            Logger3.d(
                TAG,
                4,
                "render signal=${metrics.renderSignal}, scenario=${metrics.scenario}, img=$size, " +
                    "anim=${metrics.animated}, submit->final=${metrics.submitToFinalMs}ms, " +
                    "final->render=${metrics.finalToPreDrawMs}ms, submit->render=${metrics.submitToPreDrawMs}ms, " +
                    "url=${metrics.url}",
                false,
            )
        }
        reportImageLoad(metrics)
    }

    /**
     * 记录一次可见尝试并上报 image_visible_attempt。
     * 按 [VisibleAttemptMetrics.traceId] 去重，重复事件忽略。
     */
    fun reportVisibleAttempt(metrics: VisibleAttemptMetrics) {
        // When reporting is off the attempt is not even stored, so no gray event can follow for
        // it.
        if (!reportEnabled) return
        val attempt = VisibleAttempt(
            requestId = metrics.requestId,
            traceId = metrics.traceId,
            url = metrics.url,
            scenario = metrics.scenario,
            adapterPosition = metrics.adapterPosition,
            submitAtMs = metrics.submitAtMs,
            visibleAtMs = metrics.visibleAtMs,
            visibleRatio = metrics.visibleRatio,
            viewWidth = metrics.viewWidth,
            viewHeight = metrics.viewHeight,
        )
        // putIfAbsent makes the dedupe atomic across threads. A second report for a pending
        // traceId returns here without an event, but once the attempt has been removed the same
        // traceId can be recorded again.
        if (visibleAttemptMap.putIfAbsent(metrics.traceId, attempt) != null) return

        // A blank traceId falls back to requestId, then to url, as the sampling key; the key may
        // end up null.
        val traceKey = metrics.traceId.ifBlank {
            metrics.requestId ?: metrics.url
        }
        val currentRate = sampleRate
        ServiceLocator.get(AppServices::class.java)
        // Caps the rate at 1; no lower bound is applied here.
        val rate = currentRate.coerceAtMost(1f)
        // Sampling happens after the attempt is stored, so an unsampled attempt still produces its
        // gray event later.
        if (!shouldSample(rate, traceKey)) return

        val url = sanitizeUrl(metrics.url)
        // Clamped so a visibleAtMs earlier than submitAtMs reports 0, not a negative wait.
        val waitMs = (metrics.visibleAtMs - metrics.submitAtMs).coerceAtLeast(0L)
        // is_sampled is true whenever the capped rate is below 1, so a full-rate run reports false
        // together with sample_rate 1.
        val params = linkedMapOf<String, Any?>(
            "trace_id" to metrics.traceId,
            "request_id" to metrics.requestId,
            "image_url" to url,
            "scenario" to metrics.scenario,
            "adapter_position" to metrics.adapterPosition,
            "is_sampled" to (rate < 1f),
            "sample_rate" to rate,
            "visible_ratio" to metrics.visibleRatio,
            "view_w" to metrics.viewWidth,
            "view_h" to metrics.viewHeight,
            "submit_to_visible_ms" to waitMs,
        )
        // Null-valued keys are dropped, so absent fields are left out of the event rather than
        // sent as null; insertion order is kept.
        params.entries.removeAll { it.value == null }
        ReportUtil.report(EVENT_IMAGE_VISIBLE_ATTEMPT, params)
    }

    /**
     * 超时兜底：可见尝试仍未结束时上报 reason=timeout。
     */
    fun reportGrayTimeout(traceId: String?, visibleRatio: Float? = null) {
        if (traceId.isNullOrBlank()) return
        // remove is the claim on the attempt: whichever exit removes it first owns it, so a given
        // attempt gets at most one gray report.
        val attempt = visibleAttemptMap.remove(traceId) ?: return
        // The join uses the stored attempt's own identifiers, not the caller's, because only the
        // traceId is passed in.
        val pipeline = findAnyPipeline(
            traceId = attempt.traceId,
            requestId = attempt.requestId,
            url = attempt.url,
            scenario = attempt.scenario,
        )
        // A caller-supplied ratio replaces the one recorded when the attempt was first visible.
        reportGrayVisible(attempt, "timeout", visibleRatio ?: attempt.visibleRatio, pipeline)
    }

    private fun finishVisibleAttempt(traceId: String) {
        visibleAttemptMap.remove(traceId)
    }

    /** pipeline 失败（非 cancel）时结束对应可见尝试，上报 reason=fail */
    private fun reportGrayOnPipelineFailure(metrics: PipelineMetrics) {
        // Without a traceId there is no attempt to close, so no gray event is reported.
        val traceId = metrics.traceId ?: return
        val attempt = visibleAttemptMap.remove(traceId) ?: return
        // The attempt is removed before this check, so a cancelled load ends its attempt silently,
        // with neither a gray event now nor a timeout later.
        if (metrics.error == "cancel") return
        reportGrayVisible(attempt, "fail", attempt.visibleRatio, metrics)
    }

    /** 上报灰态事件（不采样） */
    private fun reportGrayVisible(
        attempt: VisibleAttempt,
        reason: String,
        visibleRatio: Float,
        pipeline: PipelineMetrics?,
    ) {
        // Callers have already removed the attempt, so when reporting is off the attempt is
        // consumed without any event.
        if (!reportEnabled) return
        val now = nowMs()
        val url = sanitizeUrl(attempt.url)
        // Example: submitAtMs 4200, visibleAtMs 5000 and now 7000 give gray_wait_ms 2000 and
        // submit_to_gray_ms 2800. Both are clamped at 0.
        val graceMs = (now - attempt.visibleAtMs).coerceAtLeast(0L)
        val submitToGrayMs = (now - attempt.submitAtMs).coerceAtLeast(0L)
        // Gray events bypass sampling, so is_sampled and sample_rate are fixed at false and 1.
        // Pipeline fields stay null, and are then dropped, when no pipeline was joined.
        val params = linkedMapOf<String, Any?>(
            "trace_id" to attempt.traceId,
            "request_id" to attempt.requestId,
            "image_url" to url,
            "scenario" to attempt.scenario,
            "adapter_position" to attempt.adapterPosition,
            "is_sampled" to false,
            "sample_rate" to 1f,
            "gray_reason" to reason,
            "gray_wait_ms" to graceMs,
            "submit_to_gray_ms" to submitToGrayMs,
            "visible_ratio" to visibleRatio,
            "view_w" to attempt.viewWidth,
            "view_h" to attempt.viewHeight,
            "pipeline_source" to pipeline?.source?.name,
            "pipeline_total_ms" to pipeline?.totalMs,
            "pipeline_error" to pipeline?.error,
            "pipeline_stage_net_ms" to pipeline?.producerCostMs?.get(PRODUCER_NETWORK),
            "pipeline_stage_disk_ms" to pipeline?.producerCostMs?.get(PRODUCER_DISK),
            "pipeline_stage_decode_ms" to pipeline?.producerCostMs?.get(PRODUCER_DECODE),
            "pipeline_stage_mem_bitmap_ms" to pipeline?.producerCostMs?.get(PRODUCER_MEM_BITMAP),
            "pipeline_stage_mem_encoded_ms" to pipeline?.producerCostMs?.get(PRODUCER_MEM_ENCODED),
        )
        params.entries.removeAll { it.value == null }
        ReportUtil.report(EVENT_IMAGE_GRAY_VISIBLE, params)
    }

    private fun reportImageLoad(metrics: RenderMetrics) {
        if (!reportEnabled) return
        // Only a null traceId falls through to requestId and then url; unlike
        // reportVisibleAttempt, a blank traceId is used as the key as it is.
        val traceKey = metrics.traceId ?: metrics.requestId ?: metrics.url
        // sampleRate is passed uncapped here, unlike in reportVisibleAttempt.
        if (!shouldSample(sampleRate, traceKey)) return

        val url = sanitizeUrl(metrics.url)
        // has_pipeline is true only for a traceId hit; has_pipeline_any is true when any of the
        // three lookups succeeds. Together they show which join worked.
        val tracePipeline = findPipelineByTraceId(metrics.traceId)
        val pipeline = tracePipeline
            ?: findPipeline(metrics.requestId)
            ?: findPipelineByUrl(metrics.url, metrics.scenario)
        // Network data joins only by sanitized URL within JOIN_WINDOW_MS, so concurrent loads of
        // one URL share the most recent record.
        val network = findNetwork(metrics.url)

        val params = linkedMapOf<String, Any?>(
            "render_request_id" to metrics.requestId,
            "render_trace_id" to metrics.traceId,
            "image_url" to url,
            "scenario" to metrics.scenario,
            "adapter_position" to metrics.adapterPosition,
            "render_signal" to metrics.renderSignal,
            "img_w" to metrics.imageWidth,
            "img_h" to metrics.imageHeight,
            "submit_to_final_ms" to metrics.submitToFinalMs,
            "final_to_render_ms" to metrics.finalToPreDrawMs,
            "submit_to_render_ms" to metrics.submitToPreDrawMs,
            "has_pipeline" to (tracePipeline != null),
            "has_pipeline_any" to (pipeline != null),
            "has_network" to (network != null),
        )

        // source.name is the enum constant name; stage costs missing from the map become null and
        // are removed below.
        pipeline?.let { p ->
            params["pipeline_total_ms"] = p.totalMs
            params["pipeline_source"] = p.source.name
            params["pipeline_stage_net_ms"] = p.producerCostMs[PRODUCER_NETWORK]
            params["pipeline_stage_disk_ms"] = p.producerCostMs[PRODUCER_DISK]
            params["pipeline_stage_decode_ms"] = p.producerCostMs[PRODUCER_DECODE]
            params["pipeline_stage_mem_bitmap_ms"] = p.producerCostMs[PRODUCER_MEM_BITMAP]
            params["pipeline_stage_mem_encoded_ms"] = p.producerCostMs[PRODUCER_MEM_ENCODED]
        }

        // is_cdn_hit can be null and is then dropped; the other network timings are non-null
        // Longs.
        network?.let { n ->
            params["net_total_ms"] = n.totalMs
            params["is_cdn_hit"] = n.isCdnHit
            params["dns_ms"] = n.dnsMs
            params["connect_ms"] = n.connectMs
            params["tls_ms"] = n.tlsMs
            params["ttfb_ms"] = n.ttfbMs
            params["download_ms"] = n.downloadMs
            params["wait_first_byte_ms"] = n.estimatedWaitForFirstByteMs
        }

        params.entries.removeAll { it.value == null }
        ReportUtil.report(EVENT_IMAGE_LOAD, params)
    }

    private fun reportImageNetwork(metrics: NetworkMetrics) {
        if (!reportEnabled) return
        // networkEventEnabled defaults to false, so by default network calls are only cached and
        // logged, never reported as their own event.
        if (!networkEventEnabled) return
        // A blank URL is reported raw, because sanitizeUrl gives null for it.
        val url = sanitizeUrl(metrics.url) ?: metrics.url
        if (!shouldSample(networkSampleRate, url)) return

        // net_error and other nullable fields are dropped below when null; the boolean and timing
        // fields are always sent.
        val params = linkedMapOf<String, Any?>(
            "image_url" to url,
            "net_success" to metrics.success,
            "net_https" to metrics.isHttps,
            "net_protocol" to metrics.protocol,
            "is_cdn_hit" to metrics.isCdnHit,
            "reused_connection" to metrics.reusedConnection,
            "conn_id" to metrics.connectionId,
            "inflight_on_connection" to metrics.inFlightOnConnection,
            "net_response_code" to metrics.responseCode,
            "net_total_ms" to metrics.totalMs,
            "dns_ms" to metrics.dnsMs,
            "connect_ms" to metrics.connectMs,
            "tls_ms" to metrics.tlsMs,
            "req_headers_ms" to metrics.requestHeadersMs,
            "req_body_ms" to metrics.requestBodyMs,
            "ttfb_ms" to metrics.ttfbMs,
            "wait_first_byte_ms" to metrics.estimatedWaitForFirstByteMs,
            "resp_headers_ms" to metrics.responseHeadersMs,
            "download_ms" to metrics.downloadMs,
            "server_timing" to metrics.serverTiming,
            "net_error" to metrics.error,
        )
        params.entries.removeAll { it.value == null }
        ReportUtil.report(EVENT_IMAGE_LOAD_NETWORK, params)
    }

    private fun reportImageFail(metrics: PipelineMetrics) {
        if (!reportEnabled) return
        // traceId is used even when blank; when it is null, requestId is used unless it is blank,
        // in which case url is used.
        val traceKey = metrics.traceId ?: metrics.requestId.ifBlank { metrics.url }
        if (!shouldSample(sampleRate, traceKey)) return

        val url = sanitizeUrl(metrics.url)
        val params = linkedMapOf<String, Any?>(
            "pipeline_request_id" to metrics.requestId,
            "pipeline_trace_id" to metrics.traceId,
            "image_url" to url,
            "scenario" to metrics.scenario,
            "adapter_position" to metrics.adapterPosition,
            "pipeline_source" to metrics.source.name,
            "pipeline_success" to false,
            "pipeline_total_ms" to metrics.totalMs,
            "pipeline_error" to metrics.error,
            "pipeline_stage_net_ms" to metrics.producerCostMs[PRODUCER_NETWORK],
            "pipeline_stage_disk_ms" to metrics.producerCostMs[PRODUCER_DISK],
            "pipeline_stage_decode_ms" to metrics.producerCostMs[PRODUCER_DECODE],
            "pipeline_stage_mem_bitmap_ms" to metrics.producerCostMs[PRODUCER_MEM_BITMAP],
            "pipeline_stage_mem_encoded_ms" to metrics.producerCostMs[PRODUCER_MEM_ENCODED],
        )
        params.entries.removeAll { it.value == null }
        ReportUtil.report(EVENT_IMAGE_LOAD_FAIL, params)
    }

    /**
     * requestId is required because it is the pipelineCache key. An error value of "cancel" makes
     * reportGrayOnPipelineFailure end the attempt without a gray event, though reportImageFail
     * still runs for it.
     */
    data class PipelineMetrics(
        val requestId: String,
        val traceId: String? = null,
        val url: String?,
        val scenario: String?,
        val adapterPosition: Int? = null,
        val success: Boolean,
        val totalMs: Long,
        val source: ImageSourceListener.Source,
        /** producerName → 耗时 ms */
        val producerCostMs: Map<String, Long> = emptyMap(),
        val error: String? = null,
    )

    /**
     * The three durations are computed by the caller and copied into the event as they are.
     * renderSignal defaults to "PreDraw" and is logged and reported as given.
     */
    data class RenderMetrics(
        val requestId: String?,
        val traceId: String?,
        val url: String?,
        val scenario: String?,
        val adapterPosition: Int? = null,
        val imageWidth: Int? = null,
        val imageHeight: Int? = null,
        val animated: Boolean? = null,
        val submitToFinalMs: Long,
        val finalToPreDrawMs: Long,
        val submitToPreDrawMs: Long,
        val renderSignal: String = "PreDraw",
    )
}
