/*
 * Times one player prepare cycle and writes diagnostic log lines that break first-frame delay into
 * stages. The caller starts a cycle with onPrepareStart and then forwards player callbacks:
 * onInfo, onLoadingBegin/End, onPrepared and onRenderingStart. Each callback records the first
 * time its event was seen, and onPrepared, onRenderingStart and onLoadingEnd each try to write the
 * single attribution line once prepare, prepared and render-start are all known. For .m3u8 URLs,
 * onPrepareStart also starts playlist and first-segment probes whose results are cached in the
 * hls* fields and merged into later lines, or into one supplementary line. All state sits in
 * fields of this one instance; enabled gates collection, and reset clears everything.
 */
package com.alivc.player.playerkits.shortvideolist.probe

import com.aliyun.player.AliPlayer
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.white.light.valvora.player.data.ChapterBasicInfo

/**
 * PlayerKits 播放性能探针。
 *
 * 目的：把“prepare/prepared/loading/renderingStart/播放清单(HLS)/首分片关键帧(TS)”串成可追踪的观测链路。
 *
 * 设计约束：
 * 1. 非侵入：尽量将打点封装在本类中，外部只调用少量回调；
 * 2. 可开关：由 enabled 控制是否采集与输出探针日志。
 */
class PlayerPlaybackPerfProbe(
    private val enabled: () -> Boolean,
    private val nowMs: () -> Long,
    private val log: (String) -> Unit,
) {
    // ===== 首帧耗时归因：把“为什么慢”拆成可区分的时间点 =====
    // 定义：prepare -> loadingBegin -> loadingEnd -> prepared -> renderingStart
    // 目标：快速判断更偏“网络/缓存未命中”还是“解码/渲染初始化”
    private var currentVideoInfo: ChapterBasicInfo? = null
    /**
     * Set to "p" plus the clock value at prepare start, and passed to the probes and log lines so
     * that lines from one cycle can be matched; null after reset.
     */
    private var currentTraceId: String? = null
    /**
     * Set true only after logPrepareAttribution writes its line; read only by the gate in
     * logHlsMappingSupplementIfNeeded.
     */
    private var prepLoggedOnce = false

    // HLS -> 首帧视频映射补充：TS 探针为异步网络拉取，返回时常在首帧日志之后，需要补打一行明确的“映射关系”。
    private var hlsMapSupplementLogged: Boolean = false

    /**
     * Absolute nowMs timestamps for each stage, where 0 means "not seen yet". Apart from
     * ffPrepareMs, each is written only while it is still 0, so the first occurrence in a cycle
     * wins.
     */
    private var ffPrepareMs: Long = 0L
    private var ffLoadingBeginMs: Long = 0L
    private var ffLoadingEndMs: Long = 0L
    private var ffPreparedMs: Long = 0L
    private var ffRenderStartMs: Long = 0L
    /**
     * One-shot guard: at most one probe_attribution line per cycle until onPrepareStart or reset
     * clears it.
     */
    private var ffLogged: Boolean = false

    // ===== 软性缓冲判定：用 bufferedPos/currentPos 差值 + 位置停滞来推测“是否在缓冲” =====
    // loading 回调可能不触发，因此这里做“可用就补充”的软探针。
    private var softCurrentPosMs: Long? = null
    private var softBufferedPosMs: Long? = null
    private var softDownloadSpeed: Long? = null
    private var softBufferMarginMs: Long? = null
    /**
     * The -1 sentinel makes the first CurrentPosition report, even a position of 0, count as
     * movement and start the stall clock.
     */
    private var softLastPosValueMs: Long = -1L
    /**
     * Wall time of the last position change. 0 means the position never moved, and then
     * softStallMs is not updated at all.
     */
    private var softLastPosChangeWallMs: Long = 0L
    private var softStallMs: Long = 0L
    private var softBufferingLikely: Boolean = false
    /**
     * Wall time at which softBufferingLikely last turned true; 0 while it is false.
     */
    private var softBufferingStartWallMs: Long = 0L

    // ===== prepare->prepared 细分归因：在 prepare 未完成时，尝试从 onInfo 提取“网络首包/缓存命中/分片错误/loading”信号 =====
    private var prepStartMs: Long = 0L
    /**
     * Absolute timestamps of the first occurrence of each onInfo signal in the cycle, with 0
     * meaning not seen. They are turned into offsets from prepStartMs only when the line is
     * logged.
     */
    private var prepPreparedMs: Long = 0L
    private var prepFirstDownloadSpeedMs: Long = 0L
    private var prepFirstBufferedPosMs: Long = 0L
    private var prepFirstLocalCacheLoadedMs: Long = 0L
    private var prepFirstNetworkRetryMs: Long = 0L
    private var prepFirstDemuxOpenFailedMs: Long = 0L
    private var prepFirstLongLoadingMs: Long = 0L

    // ===== 渲染帧率信息：prepared 时可能拿不到 RenderFPS，需要在后续回调中重试 =====
    private var renderFpsLogged: Boolean = false
    private var renderFpsFirstSeenMs: Long = 0L
    private var renderFpsValue: Double? = null

    // ===== HLS 探针输出（用于补齐“播放清单/关键帧”信息，并作为后续 TS 探针触发条件）=====
    // 缺少 EXTINF 最大值时，把 EXT-X-TARGETDURATION 作为“最大分片时长”的保守估计
    private var hlsMaxSegSec: Double? = null
    private var hlsAvgSegSec: Double? = null
    /**
     * Three states: null means the playlist probe has not answered, false means TS, and true means
     * EXT-X-MAP (CMAF/fMP4). Every reader tests == false, so an unknown state is handled like CMAF
     * and the TS fields are left out.
     */
    private var hlsHasExtXMap: Boolean? = null

    // 首个关键帧偏移/估算：来自 HlsTsKeyframeProbe（仅 TS 分片）
    private var hlsFirstIdrOffsetSec: Double? = null
    private var hlsGopSecApprox: Double? = null
    private var hlsTsFetchCostMs: Long? = null
    /**
     * Filled only by the TS probe callback and cleared only by reset. onPrepareStart does not
     * clear any hls* field, so these keep their values until a later callback overwrites them or
     * reset runs.
     */
    private var hlsTsHttpCode: Int? = null

    /**
     * Treats a non-positive endpoint as unset and returns 0; otherwise returns the difference
     * clamped at 0. For example, (1000, 1350) gives 350, (1000, 900) gives 0 and (0, 1350) gives
     * 0, so a logged 0 can mean either "missing" or "same millisecond".
     */
    private fun diffNonNeg(fromMs: Long, toMs: Long): Long =
        if (fromMs <= 0L || toMs <= 0L) 0L else (toMs - fromMs).coerceAtLeast(0L)

    /**
     * Yields 0ms in the log for a signal that never arrived, because its timestamp is still 0.
     */
    private fun elapsedFromPrepStart(atMs: Long): Long = diffNonNeg(prepStartMs, atMs)

    private fun extractVideoFps(player: AliPlayer?): Double? =
        tryGetRenderFps(player)

    /**
     * 首次拿到有效 RenderFPS 时补打一行帧率日志。
     */
    private fun maybeLogRenderFps(player: AliPlayer?, site: String) {
        // “首次能拿到就补打一次”，onInfo/onPrepared/onRenderingStart 均会尝试
        if (renderFpsLogged) return
        // The > 0 check drops the 0 that tryGetRenderFps lets through. A missing value returns
        // without setting the flag, so the next callback tries again.
        val fps = extractVideoFps(player)?.takeIf { it > 0.0 } ?: return
        // The flag is set before the line is built, so every later onInfo, onPrepared or
        // onRenderingStart call in this cycle skips the lookup. Only onPrepareStart or reset
        // clears it.
        renderFpsLogged = true
        renderFpsFirstSeenMs = nowMs()
        renderFpsValue = fps
        // Milliseconds per frame: 25 fps gives 40.00 and 60 fps gives 16.67.
        val frameDurationMs = 1000.0 / fps
        log(
            buildString {
                append("probe_fps(\u6e32\u67d3\u5e27\u7387\u8865\u5145): ")
                append("chapterId=${currentVideoInfo?.chapterId} sortNo=${currentVideoInfo?.sortNo} ")
                append("traceId=${currentTraceId} ")
                append("fps(\u5e27\u7387)=${"%.2f".format(fps)} ")
                append("frameDurMs(\u6bcf\u5e27\u65f6\u957fms)=${"%.2f".format(frameDurationMs)} ")
                // site names the callback that first got a usable value, which shows how late in
                // the pipeline the value appeared.
                append("stage(\u91c7\u6837\u65f6\u673a)=$site ")
                append("| \u8bf4\u660e: RenderFPS \u9700\u7b49\u6e32\u67d3\u7ba1\u7ebf\u542f\u52a8\u540e\u624d\u6709\u503c\uff0cprepared \u9636\u6bb5\u53ef\u80fd\u4e3a NA")
            }
        )
    }

    /**
     * Converts the boxed numeric types listed and numeric strings to Double. Any other type, and a
     * string that does not parse, yields null.
     */
    private fun toDoubleOrNull(value: Any?): Double? = when (value) {
        null -> null
        is Double -> value
        is Float -> value.toDouble()
        is Int -> value.toDouble()
        is Long -> value.toDouble()
        is Short -> value.toDouble()
        is String -> value.toDoubleOrNull()
        else -> null
    }

    /**
     * 说明：不同版本/实现下 getOption() 返回类型可能是 Double/Int/String。
     * 这里用 catch(Throwable) 兜底，确保探针失败也不会影响主流程。
     */
    private fun tryGetRenderFps(player: AliPlayer?): Double? = runCatching {
        // runCatching turns any Throwable from getOption into null. The inclusive range 0..240
        // rejects outliers, so "30" gives 30.0 while "300" or -1 give null.
        val raw = player?.getOption(IPlayer.Option.RenderFPS)
        toDoubleOrNull(raw)?.takeIf { it in 0.0..240.0 }
    }.getOrNull()

    /**
     * Heuristic buffering check run on each position, buffered-position or speed update. The
     * margin is buffered minus current position, clamped at 0, and is recomputed only when both
     * are known; otherwise the last margin is kept. For example, current 10000 and buffered 10300
     * give a margin of 300, which is under 500. If the last movement was at wall time 5000 and now
     * is 6000, the stall is 1000, which is over 800, so buffering turns likely with a start time
     * of 6000.
     */
    private fun updateSoftBuffering(nowMs: Long) {
        val cur = softCurrentPosMs
        val buf = softBufferedPosMs
        if (cur != null && buf != null) {
            softBufferMarginMs = (buf - cur).coerceAtLeast(0L)
        }
        // 位置停滞：用 wall time 估算 currentPosition 多久没变化（比仅靠缓冲低更像“真的卡”）
        if (softLastPosChangeWallMs > 0L) {
            // Recomputed on every qualifying info event, so the stall grows on speed or buffered
            // updates as well while the position stays frozen.
            softStallMs = (nowMs - softLastPosChangeWallMs).coerceAtLeast(0L)
        }
        // A null margin, before both positions are known, never counts as low, so buffering cannot
        // be inferred that early.
        val marginBad = softBufferMarginMs?.let { it < 500L } == true
        val stalled = marginBad && softStallMs > 800L
        // The start time is taken only on the false-to-true change, so it marks when the episode
        // began. Movement or a margin of 500 or more clears both values.
        if (stalled && !softBufferingLikely) {
            softBufferingLikely = true
            softBufferingStartWallMs = nowMs
        } else if (!stalled && softBufferingLikely) {
            softBufferingLikely = false
            softBufferingStartWallMs = 0L
        }
    }

    /**
     * Ignores a null infoBean. It tries to fetch RenderFPS on every info event until the fps line
     * is written, then routes by code; codes not listed are ignored.
     */
    fun onInfo(player: AliPlayer?, infoBean: InfoBean?) {
        if (!enabled()) return
        infoBean ?: return
        val now = nowMs()
        // onInfo 中尝试补 RenderFPS
        maybeLogRenderFps(player, "onInfo")
        when (infoBean.code) {
            InfoCode.CurrentPosition -> {
                // 仅更新缓存：用于软性缓冲判定
                val pos = infoBean.extraValue
                // extraValue is stored as-is as the current position and compared with the last
                // value to detect movement.
                softCurrentPosMs = pos
                // 位置发生变化才算“推进”
                if (pos != softLastPosValueMs) {
                    softLastPosValueMs = pos
                    softLastPosChangeWallMs = now
                }
                updateSoftBuffering(now)
            }

            InfoCode.BufferedPosition -> {
                softBufferedPosMs = infoBean.extraValue
                // Recorded at the first positive value in the cycle, even if it comes after
                // prepared. logPrepareAttribution reads these fields only when onPrepared runs.
                if (prepFirstBufferedPosMs == 0L && infoBean.extraValue > 0L) {
                    prepFirstBufferedPosMs = now
                }
                updateSoftBuffering(now)
            }

            InfoCode.CurrentDownloadSpeed -> {
                softDownloadSpeed = infoBean.extraValue
                if (prepFirstDownloadSpeedMs == 0L && infoBean.extraValue > 0L) {
                    prepFirstDownloadSpeedMs = now
                }
                updateSoftBuffering(now)
            }

            InfoCode.LocalCacheLoaded -> {
                // These marker events are stamped once per cycle, whatever their extraValue.
                if (prepFirstLocalCacheLoadedMs == 0L) prepFirstLocalCacheLoadedMs = now
            }

            InfoCode.NetworkRetry -> {
                if (prepFirstNetworkRetryMs == 0L) prepFirstNetworkRetryMs = now
            }

            InfoCode.DemuxerSegmentOpenFailed -> {
                if (prepFirstDemuxOpenFailedMs == 0L) prepFirstDemuxOpenFailedMs = now
            }

            InfoCode.LongLoadingStopMsg -> {
                if (prepFirstLongLoadingMs == 0L) prepFirstLongLoadingMs = now
            }

            else -> Unit
        }
    }

    /**
     * currentEnabled defaults to enabled() at call time, but a caller may pass a captured value.
     * When it is false, no state is reset and the previous cycle's fields stay in place.
     */
    fun onPrepareStart(videoInfo: ChapterBasicInfo?, playUrl: String?, currentEnabled: Boolean = enabled()) {
        if (!currentEnabled) return
        currentVideoInfo = videoInfo
        // nowMs is read again below for ffPrepareMs, so the trace id and the prepare timestamp can
        // differ by the clock's step.
        currentTraceId = "p${nowMs()}"
        prepLoggedOnce = false
        hlsMapSupplementLogged = false
        ffPrepareMs = nowMs()
        ffLogged = false
        // 新一轮 prepare：重置首帧归因时间点
        ffLoadingBeginMs = 0L
        ffLoadingEndMs = 0L
        ffPreparedMs = 0L
        ffRenderStartMs = 0L

        // 新一轮 prepare：重置 prepare->prepared 细分归因字段
        prepStartMs = ffPrepareMs
        prepPreparedMs = 0L
        prepFirstDownloadSpeedMs = 0L
        prepFirstBufferedPosMs = 0L
        prepFirstLocalCacheLoadedMs = 0L
        prepFirstNetworkRetryMs = 0L
        prepFirstDemuxOpenFailedMs = 0L
        prepFirstLongLoadingMs = 0L

        // 新一轮 prepare：重置 RenderFPS 补充状态
        renderFpsLogged = false
        renderFpsFirstSeenMs = 0L
        renderFpsValue = null
        // 播放清单/TS 关键帧：仅当链接包含 .m3u8 时做“试一次”探测
        if (playUrl?.contains(".m3u8", ignoreCase = true) == true) {
            // Shared request tag; it is copied with kind "ts" for the segment probe, so both
            // probes carry the same chapter and trace id.
            val probeTag = PlayerOkHttpTimingEventListener.ProbeTag(
                kind = "m3u8",
                chapterId = videoInfo?.chapterId,
                sortNo = videoInfo?.sortNo,
                traceId = currentTraceId,
            )
            // Runs whenever the probe delivers a result. It first caches the playlist facts and
            // then checks enabled() again, so the playlist log follows the switch at callback
            // time, not at prepare start.
            HlsPlaylistProbe.inspectOnce(playUrl, probeTag) { m3u8Result ->
                hlsHasExtXMap = m3u8Result.hasExtXMap
                hlsAvgSegSec = m3u8Result.extInfAvgSec
                // Falls back to the target duration when there is no EXTINF maximum; for example,
                // a max of null and a target of 6 give 6.0.
                hlsMaxSegSec = m3u8Result.extInfMaxSec ?: m3u8Result.targetDurationSec?.toDouble()
                // 打印播放清单探测结果（用于快速判断：TS vs CMAF(fMP4) / 主清单 vs 媒体清单、EXTINF 时长是否异常、是否疑似签名参数）
                if (enabled()) {
                    log(
                        buildString {
                            append("probe_hls_playlist(HLS\u6e05\u5355): ")
                            append("isMaster(\u4e3b\u6e05\u5355)=${m3u8Result.isMaster} ")
                            append("variantUrl(\u53d8\u4f53\u6e05\u5355)=${m3u8Result.variantUrl} ")
                            append("targetDurationSec(\u5206\u7247\u65f6\u957f\u4e0a\u754c)=${m3u8Result.targetDurationSec}s ")
                            append(
                                "segmentDurationExtinf(avg\u5e73\u5747=${m3u8Result.extInfAvgSec}s,max\u6700\u5927=${m3u8Result.extInfMaxSec}s,sample\u6837\u672c\u6570=${m3u8Result.extInfCount}) ",
                            )
                            append("hasExtXMap(\u662f\u5426CMAF/fMP4)=${m3u8Result.hasExtXMap} ")
                            append("initSegmentUrl(init\u6bb5)=${m3u8Result.initSegmentUrl} ")
                            append("firstSegmentUrl(\u9996\u5206\u7247)=${m3u8Result.firstSegmentUrl} ")
                            append("cdnHit(\u662f\u5426\u547d\u4e2dCDN\u7f13\u5b58-\u63a8\u65ad)=${m3u8Result.cdnHit} ")
                            if (!m3u8Result.serverTiming.isNullOrBlank()) {
                                append("serverTiming=${m3u8Result.serverTiming} ")
                            }
                            if (m3u8Result.cacheHeaders.isNotEmpty()) {
                                append("cacheHdr=${m3u8Result.cacheHeaders} ")
                            }
                            append(
                                "| \u7528\u9014: \u5224\u65ad\u6e05\u5355\u7c7b\u578b(\u4e3b/\u5a92\u4f53)\u3001\u771f\u5b9e\u5206\u7247\u65f6\u957f\u3001TS vs CMAF/fMP4\u3001\u4ee5\u53ca\u7f13\u5b58/\u9884\u52a0\u8f7d\u547d\u4e2d\u98ce\u9669 ",
                            )
                            append("| \u89e3\u8bfb: ")
                            append(if (m3u8Result.isMaster) "\u4e3b\u6e05\u5355(\u53ea\u5217\u7801\u7387\u53d8\u4f53)\uff0c\u9700\u5148\u9009\u4e00\u4e2a variant \u624d\u80fd\u62ff\u5230\u5206\u7247\u5217\u8868\uff1b" else "\u5a92\u4f53\u6e05\u5355(\u76f4\u63a5\u5305\u542b\u5206\u7247\u5217\u8868)\uff1b")
                            // Same fallback as hlsMaxSegSec. A value of 10 s or more, such as
                            // 12.0, adds the long-segment note.
                            val maxOrTarget = (m3u8Result.extInfMaxSec ?: m3u8Result.targetDurationSec?.toDouble())
                            if (maxOrTarget != null && maxOrTarget >= 10.0) {
                                append("\u5206\u7247\u504f\u957f(max\u2248${maxOrTarget}s)\uff0c\u8df3\u96c6/\u51b7\u542f\u52a8\u9996\u5e27\u66f4\u5bb9\u6613\u51fa\u73b0\u957f\u5c3e\uff1b")
                            }
                            append(if (m3u8Result.hasExtXMap) "\u68c0\u6d4b\u5230 EXT-X-MAP\uff0c\u63a8\u6d4b CMAF/fMP4\uff08\u9996\u5e27\u53ef\u80fd\u5361 init \u6bb5\u83b7\u53d6/\u89e3\u6790\uff09\uff1b" else "\u672a\u68c0\u6d4b\u5230 EXT-X-MAP\uff0c\u63a8\u6d4b TS\uff1b")
                            // A null segment URL becomes empty, so none of the three
                            // case-insensitive query markers can match it.
                            val u = (m3u8Result.firstSegmentUrl ?: "")
                            if (u.contains("auth_key=", ignoreCase = true) ||
                                u.contains("expires=", ignoreCase = true) ||
                                u.contains("signature=", ignoreCase = true)
                            ) {
                                append("\u9996\u5206\u7247URL\u7591\u4f3c\u7b7e\u540d/\u65f6\u6548\u53c2\u6570\uff0c\u53ef\u80fd\u5bfc\u81f4\u672c\u5730\u7f13\u5b58/\u9884\u52a0\u8f7d\u547d\u4e2d\u7387\u504f\u4f4e\uff1b")
                            }
                        },
                    )
                }

                // 仅当“非 CMAF/fMP4”才继续提取首分片关键帧信息（TS）
                if (!m3u8Result.hasExtXMap) {
                    // Only a playlist without EXT-X-MAP reaches the keyframe probe. The result is
                    // cached and logged, and the map supplement is then attempted, since
                    // attribution lines may already be written by then.
                    HlsTsKeyframeProbe.inspectFirstSegmentOnce(
                        firstSegmentUrl = m3u8Result.firstSegmentUrl,
                        tag = probeTag.copy(kind = "ts"),
                    ) { tsResult ->
                        val startBufferHintMs =
                            tsResult.idrOffsetSecApprox
                                ?.let { off ->
                                    (off * 1200.0)
                                        .toLong()
                                        .coerceIn(500L, 8_000L)
                                }
                        // 缓存 TS 探针结果，供后续首帧归因使用（TS 回调可能晚于内核首帧回调）
                        hlsTsHttpCode = tsResult.httpCode
                        // Cached so that the attribution lines and the map supplement can include
                        // them; those lines print them only while hlsHasExtXMap is false.
                        hlsTsFetchCostMs = tsResult.fetchCostMs
                        hlsGopSecApprox = tsResult.gopSecApprox
                        hlsFirstIdrOffsetSec = tsResult.idrOffsetSecApprox
                        if (enabled()) {
                            log(
                                buildString {
                                    append("probe_hls_ts(TS\u9996\u5206\u7247\u5173\u952e\u5e27\u63a2\u9488): ")
                                    append("codec(\u7f16\u7801)=${tsResult.codec} ")
                                    append("videoPid(\u89c6\u9891PID)=${tsResult.videoPid} ")
                                    append("hasSPS(\u5e8f\u5217\u53c2\u6570\u96c6)=${tsResult.hasSps} ")
                                    append("hasPPS(\u56fe\u50cf\u53c2\u6570\u96c6)=${tsResult.hasPps} ")
                                    append("hasIDR(\u5173\u952e\u5e27)=${tsResult.hasIdr} ")
                                    append("firstVideoPts90k(\u9996\u4e2a\u89c6\u9891PTS@90kHz)=${tsResult.firstVideoPts90k} ")
                                    append("firstIdrPts90k(\u9996\u4e2a\u5173\u952e\u5e27PTS@90kHz)=${tsResult.firstIdrPts90k} ")
                                    append("gopSecApprox(\u5173\u952e\u5e27\u95f4\u9694\u2248\u79d2)=${tsResult.gopSecApprox} ")
                                    append("firstIdrOffsetSec(\u9996\u4e2a\u5173\u952e\u5e27\u76f8\u5bf9\u8d77\u70b9\u79d2)=${tsResult.idrOffsetSecApprox} ")
                                    // The hint is the IDR offset times 1200, turned to Long and
                                    // clamped to 500..8000 ms. An offset of 0.3 s gives 360,
                                    // raised to 500; 2.0 s gives 2400; 10 s gives 8000; a null
                                    // offset prints null.
                                    append("startBufferHintMs(\u5efa\u8bae\u8d77\u64ad\u7f13\u51b2ms)=$startBufferHintMs ")
                                    append("bytesFetched(\u6293\u53d6\u5b57\u8282)=${tsResult.bytesFetched} ")
                                    append("httpCode(HTTP\u72b6\u6001\u7801)=${tsResult.httpCode} ")
                                    append("fetchCostMs(\u9996\u5206\u7247\u62c9\u53d6\u8017\u65f6ms)=${tsResult.fetchCostMs} ")
                                    append("cdnHit(\u662f\u5426\u547d\u4e2dCDN\u7f13\u5b58-\u63a8\u65ad)=${tsResult.cdnHit} ")
                                    if (!tsResult.serverTiming.isNullOrBlank()) {
                                        append("serverTiming=${tsResult.serverTiming} ")
                                    }
                                    if (tsResult.cacheHeaders.isNotEmpty()) {
                                        append("cacheHdr=${tsResult.cacheHeaders} ")
                                    }
                                    append("note(\u5907\u6ce8)=${tsResult.note} ")
                                    append("| \u7528\u9014: \u5224\u65ad\u9996\u5206\u7247\u662f\u5426\u5177\u5907\u201c\u53ef\u89e3\u7801\u5e76\u51fa\u7b2c\u4e00\u5e27\u201d\u7684\u5173\u952e\u8981\u7d20\uff0c\u5e76\u4f30\u7b97 GOP(\u5173\u952e\u5e27\u95f4\u9694) ")
                                    append("| \u89e3\u8bfb: ")
                                    // An IDR verdict is given only when both SPS and PPS were
                                    // found. Missing either one gives the SPS/PPS note, whatever
                                    // hasIdr says.
                                    if (tsResult.hasSps && tsResult.hasPps) {
                                        if (!tsResult.hasIdr) {
                                            append("\u672a\u53d1\u73b0 IDR\uff08\u66f4\u50cf\u5361\u7b49\u5f85\u5173\u952e\u5e27\uff09\uff1b")
                                        } else {
                                            append("\u9996\u5206\u7247\u5df2\u5305\u542b SPS/PPS/IDR\uff08\u5177\u5907\u51fa\u753b\u9762\u6761\u4ef6\uff0c\u9996\u5e27\u6162\u66f4\u53ef\u80fd\u662f\u5206\u7247\u592a\u957f/\u7f51\u7edc/\u6e32\u67d3\u521d\u59cb\u5316\u7b49\uff09\uff1b")
                                        }
                                    } else {
                                        append("\u7f3a\u5c11 SPS/PPS\uff08\u66f4\u50cf\u5361\u89e3\u7801\u521d\u59cb\u5316/\u5934\u4fe1\u606f/\u6570\u636e\u4e0d\u8db3\uff09\uff1b")
                                    }
                                    if (tsResult.gopSecApprox != null) {
                                        append("GOP\u2248${tsResult.gopSecApprox}s\uff08\u8d8a\u5927\uff0c\u8df3\u96c6/seek \u9996\u5e27\u957f\u5c3e\u8d8a\u660e\u663e\uff09\uff1b")
                                    }
                                    if (tsResult.idrOffsetSecApprox != null) {
                                        // Printed with two decimals; it is the same offset that
                                        // feeds startBufferHintMs above.
                                        append(
                                            "\u9996\u4e2a IDR \u8ddd\u8d77\u70b9\u2248${"%.2f".format(tsResult.idrOffsetSecApprox)}s\uff08\u4ee5\u9996\u4e2a\u89c6\u9891PTS\u4e3a\u5206\u7247\u8d77\u70b9\u57fa\u51c6\uff09\uff0c\u82e5\u9996\u5e27\u6162\uff0c\u53ef\u5c06 mStartBufferDuration \u8bbe\u7565\u5927\u4e8e\u6b64\u503c\uff08\u4e0a\u9650 8s\uff09\u4ee5\u63d0\u5347\u7a33\u5b9a\u6027\uff1b",
                                        )
                                    }
                                },
                            )
                        }

                        // TS 探针晚返回时补一行映射日志
                        logHlsMappingSupplementIfNeeded()
                    }
                } else {
                    // CMAF/fMP4 模式下暂不做关键帧/GOP 解析（需要额外解析 init + m4s）
                    log("probe_hls_ts: skip (检测到 EXT-X-MAP，推测为 CMAF/fMP4；需要解析 init+m4s 才能判断关键帧)")
                }
            }
        }
    }

    /**
     * Stamps prepared (first call wins) and writes the prepare breakdown at once, then the media
     * header line, then attempts fps and the attribution line.
     */
    fun onPrepared(player: AliPlayer?, videoInfo: ChapterBasicInfo?) {
        if (!enabled()) return
        val now = nowMs()
        if (ffPreparedMs == 0L) ffPreparedMs = now
        if (prepPreparedMs == 0L) prepPreparedMs = now
        // This call has no one-time guard of its own, so each onPrepared call writes a line; all
        // use the first prepared timestamp.
        logPrepareAttribution(videoInfo = videoInfo)

        // Read separately from the fps supplement. A value that is not yet available prints NA
        // here, and maybeLogRenderFps keeps retrying.
        val fps = extractVideoFps(player)?.takeIf { it > 0.0 }
        log(
            buildString {
                append("probe_header(\u89c6\u9891\u5934\u4fe1\u606f): ")
                append("chapterId=${videoInfo?.chapterId} ")
                append("durationMs=${player?.duration} ")
                append("videoSize=${player?.videoWidth}x${player?.videoHeight} ")
                if (fps != null) {
                    val frameDurationMs = 1000.0 / fps
                    append("fps(\u5e27\u7387)=${"%.2f".format(fps)} ")
                    append("frameDurMs(\u6bcf\u5e27\u65f6\u957fms)=${"%.2f".format(frameDurationMs)} ")
                } else {
                    append("fps(\u5e27\u7387)=NA frameDurMs(\u6bcf\u5e27\u65f6\u957fms)=NA ")
                }
                // Prints -1 when the player, its mediaInfo or its track list is null.
                append("trackCount(\u8f68\u9053\u6570)=${player?.mediaInfo?.trackInfos?.size ?: -1} ")
                append(
                    "| \u7528\u9014: \u5feb\u901f\u786e\u8ba4\u5a92\u4f53\u57fa\u7840\u4fe1\u606f\uff08\u65f6\u957f/\u5206\u8fa8\u7387/\u8f68\u9053\u6570\uff09\uff0c\u6392\u9664\u5f02\u5e38\u6d41\u5bfc\u81f4\u7684\u9996\u5e27\u6162 ",
                )
                append("| \u89e3\u8bfb: \u5206\u8fa8\u7387\u8d8a\u5927/\u8f68\u9053\u8d8a\u591a\u901a\u5e38\u8d8a\u5403\u89e3\u7801\u4e0e\u6e32\u67d3\u8d44\u6e90")
            },
        )
        // 尝试在 prepared 阶段补 RenderFPS
        maybeLogRenderFps(player, "onPrepared")
        // Writes the line only if render-start was already stamped, which covers render-start
        // arriving before prepared.
        logAttributionIfReady(videoInfo = videoInfo)
    }

    /**
     * Render-start is the end point of every first-frame cost. The attribution line is written
     * here when prepared has already been stamped.
     */
    fun onRenderingStart(player: AliPlayer?, videoInfo: ChapterBasicInfo?) {
        if (!enabled()) return
        if (ffRenderStartMs == 0L) ffRenderStartMs = nowMs()
        // 最核心的时点：capture renderingStart timestamp
        maybeLogRenderFps(player, "onRenderingStart")
        logAttributionIfReady(videoInfo = videoInfo)
    }

    /**
     * Only the first loading-begin per cycle is kept; later rebuffering episodes do not move it.
     */
    fun onLoadingBegin() {
        if (!enabled()) return
        if (ffLoadingBeginMs == 0L) ffLoadingBeginMs = nowMs()
    }

    fun onLoadingEnd() {
        if (!enabled()) return
        if (ffLoadingEndMs == 0L) ffLoadingEndMs = nowMs()
        // loadingEnd 有时可能晚于首帧渲染上报/或缺失：在这里尝试补齐归因日志
        logAttributionIfReady(videoInfo = null)
    }

    /**
     * 清理缓存的探针结果，避免跨播放时误用上一条视频的信息。
     */
    fun reset() {
        // Unlike onPrepareStart, this clears the cached HLS probe results too and does not check
        // enabled.
        hlsMaxSegSec = null
        hlsAvgSegSec = null
        hlsHasExtXMap = null
        hlsFirstIdrOffsetSec = null
        hlsGopSecApprox = null
        hlsTsFetchCostMs = null
        hlsTsHttpCode = null
        currentVideoInfo = null
        currentTraceId = null
        prepLoggedOnce = false
        hlsMapSupplementLogged = false
        ffPrepareMs = 0L
        ffLoadingBeginMs = 0L
        ffLoadingEndMs = 0L
        ffPreparedMs = 0L
        ffRenderStartMs = 0L
        ffLogged = false
        softCurrentPosMs = null
        softBufferedPosMs = null
        softDownloadSpeed = null
        softBufferMarginMs = null
        softLastPosValueMs = -1L
        softLastPosChangeWallMs = 0L
        softStallMs = 0L
        softBufferingLikely = false
        softBufferingStartWallMs = 0L
        prepStartMs = 0L
        prepPreparedMs = 0L
        prepFirstDownloadSpeedMs = 0L
        prepFirstBufferedPosMs = 0L
        prepFirstLocalCacheLoadedMs = 0L
        prepFirstNetworkRetryMs = 0L
        prepFirstDemuxOpenFailedMs = 0L
        prepFirstLongLoadingMs = 0L
        renderFpsLogged = false
        renderFpsFirstSeenMs = 0L
        renderFpsValue = null
    }

    /**
     * 当获得 HLS 清单/首片 TS 探针结果后，补一行“映射关系”日志。
     * 由于 HlsTsKeyframeProbe 为异步网络拉取，可能晚于 prepared/首帧日志返回，因此在这里补打一次，避免排障时找不到关联。
     */
    private fun logHlsMappingSupplementIfNeeded() {
        // Writes at most once per cycle, only for TS playlists, only when at least one TS field is
        // cached, and only after a prepare line, an attribution line or the prepared stamp exists.
        if (hlsMapSupplementLogged) return
        // 仅对非 CMAF/fMP4（TS）补充；CMAF/fMP4 下当前探针拿不到 GOP/IDR 信息
        if (hlsHasExtXMap != false) return
        if (hlsFirstIdrOffsetSec == null &&
            hlsGopSecApprox == null &&
            hlsTsFetchCostMs == null &&
            hlsTsHttpCode == null
        ) return
        // 若尚未进入准备/首帧流程，补充日志价值不大
        if (!prepLoggedOnce && !ffLogged && prepPreparedMs <= 0L) return
        // Set before logging, so repeated probe callbacks in the same cycle add nothing.
        hlsMapSupplementLogged = true
        log(
            buildString {
                append("probe_hls_map(HLS\u2192\u9996\u5e27\u6620\u5c04\u8865\u5145): ")
                append("chapterId=${currentVideoInfo?.chapterId} sortNo=${currentVideoInfo?.sortNo} traceId=${currentTraceId} ")
                append("idrOffsetSec\u2248${hlsFirstIdrOffsetSec} ")
                append("gopSec\u2248${hlsGopSecApprox} ")
                append("segMaxSec\u2248${hlsMaxSegSec} ")
                append("tsFetchCostMs\u2248${hlsTsFetchCostMs} http=${hlsTsHttpCode} ")
                append("| \u8bf4\u660e: TS \u63a2\u9488\u4e3a\u5f02\u6b65\u8bf7\u6c42\uff0c\u53ef\u80fd\u665a\u4e8e prepared/\u9996\u5e27\u65e5\u5fd7\u8fd4\u56de\uff1b\u672c\u884c\u7528\u4e8e\u628a\u201c\u5173\u952e\u5e27/GOP/\u9996\u5206\u7247\u62c9\u53d6\u8017\u65f6\u201d\u8865\u5230\u540c\u4e00\u6b21\u64ad\u653e\u5f52\u56e0\u91cc")
            },
        )
    }

    /**
     * 针对“prepare -> prepared”做细分排障：输出各 onInfo 信号相对 prepare 起点的首次出现时间，
     * 并在 TS 场景下根据首个 IDR 偏移给出起播缓冲建议。
     */
    private fun logPrepareAttribution(videoInfo: ChapterBasicInfo?) {
        // Needs both ends; onPrepared stamps prepPreparedMs before calling here, so only a missing
        // prepare start stops the line.
        if (prepStartMs <= 0L || prepPreparedMs <= 0L) return
        // For example, a start of 1000 and prepared at 1800 give costMs=800. A first
        // download-speed event at 1300 prints 300ms, and a signal never seen prints 0ms.
        val prepareCost = diffNonNeg(prepStartMs, prepPreparedMs)
        log(
            buildString {
                append("probe_prepare(prepare\u2192prepared\u5f52\u56e0): ")
                append("chapterId=${videoInfo?.chapterId} sortNo=${videoInfo?.sortNo} ")
                append("costMs=$prepareCost ")
                append("firstDownloadSpeedAt=${elapsedFromPrepStart(prepFirstDownloadSpeedMs)}ms ")
                append("firstBufferedPosAt=${elapsedFromPrepStart(prepFirstBufferedPosMs)}ms ")
                append("firstLocalCacheLoadedAt=${elapsedFromPrepStart(prepFirstLocalCacheLoadedMs)}ms ")
                append("firstNetworkRetryAt=${elapsedFromPrepStart(prepFirstNetworkRetryMs)}ms ")
                append("firstDemuxOpenFailedAt=${elapsedFromPrepStart(prepFirstDemuxOpenFailedMs)}ms ")
                append("firstLongLoadingAt=${elapsedFromPrepStart(prepFirstLongLoadingMs)}ms ")
                if (hlsHasExtXMap == false) {
                    append("idrOffsetSec\u2248${hlsFirstIdrOffsetSec} ")
                    append("gopSec\u2248${hlsGopSecApprox} ")
                    append("segMaxSec\u2248${hlsMaxSegSec} ")
                }
                append("| \u7528\u9014: \u7ec6\u5206 prepared \u6162\u5230\u5e95\u66f4\u50cf\u7f51\u7edc\u9996\u5305\u6162\u3001\u7f13\u5b58\u672a\u547d\u4e2d\u3001\u8fd8\u662f\u5206\u7247\u6253\u5f00/\u91cd\u8bd5\u5bfc\u81f4 ")
                append("| \u89e3\u8bfb: firstDownloadSpeed/firstBufferedPos \u5f88\u5927\u2192\u66f4\u504f\u7f51\u7edc\u9996\u5305\u6162\uff1bLocalCacheLoaded \u5f88\u65e9\u2192\u66f4\u504f\u7f13\u5b58\u547d\u4e2d\uff1bNetworkRetry/DemuxOpenFailed \u51fa\u73b0\u2192\u66f4\u504f\u7f51\u7edc/\u5206\u7247\u95ee\u9898\uff1b")
                if (hlsHasExtXMap == false) {
                    hlsFirstIdrOffsetSec?.let { offset ->
                        val suggest = (offset + 0.5).coerceAtLeast(1.0).coerceAtMost(3.0)
                        append("\u5efa\u8bae(HLS): ")
                        append("\u82e5\u9996\u5e27\u5e38\u6162\u4e14 idrOffset\u2248${"%.2f".format(offset)}s\uff0c")
                        append("\u53ef\u5c06 mStartBufferDuration \u8bbe\u4e3a\u2248${"%.1f".format(suggest)}s\uff08\u8fc7\u5927\u53ea\u4f1a\u66f4\u6162\uff0c\u8fc7\u5c0f\u66f4\u6613\u6296\uff09\u3002")
                    }
                }
            },
        )
        // Marks that a prepare line exists; this is one of the conditions that allow the HLS map
        // supplement.
        prepLoggedOnce = true
    }

    /**
     * prepare、prepared、renderingStart 时间点都已记录时，输出一次首帧耗时归因日志。
     */
    private fun logAttributionIfReady(videoInfo: ChapterBasicInfo?) {
        // Called from onPrepared, onRenderingStart and onLoadingEnd. It writes once, as soon as
        // prepare, prepared and render-start are all stamped; the loading stamps are optional.
        if (ffLogged) return
        if (ffPrepareMs <= 0L || ffRenderStartMs <= 0L) return
        if (ffPreparedMs <= 0L) return

        // For example, prepare 1000, prepared 1600 and render 2100 give a total of 1100, 600 to
        // prepared and 500 from prepared to render.
        val totalCost = diffNonNeg(ffPrepareMs, ffRenderStartMs)
        val prepareToPrepared = diffNonNeg(ffPrepareMs, ffPreparedMs)
        val preparedToRenderStart = diffNonNeg(ffPreparedMs, ffRenderStartMs)

        val loadingBeginMs = ffLoadingBeginMs
        val loadingEndMs = ffLoadingEndMs
        val hasLoadingBegin = loadingBeginMs > 0L
        val hasLoadingEnd = loadingEndMs > 0L
        val prepareToLoadingBegin = if (hasLoadingBegin) diffNonNeg(ffPrepareMs, loadingBeginMs) else 0L
        // With begin and end, 1200 to 1700 gives 500. With begin only and render at 2100, 2100 −
        // 1200 gives 900. With no begin, including end-only, the result is 0.
        val loadingCost = when {
            hasLoadingBegin && hasLoadingEnd -> diffNonNeg(ffLoadingBeginMs, loadingEndMs)
            hasLoadingBegin && !hasLoadingEnd -> {
                // loadingEnd 缺失：用 renderingStart 近似补齐
                diffNonNeg(ffLoadingBeginMs, ffRenderStartMs)
            }

            else -> 0L
        }
        // Counted only if buffering is still flagged when the line is written. The time runs from
        // the episode start to render-start and is clamped to 0 if render-start came first.
        val softBufferingCost =
            if (softBufferingLikely && softBufferingStartWallMs > 0L) diffNonNeg(softBufferingStartWallMs, ffRenderStartMs) else 0L

        // Set before the line is built, so the other two callers return early from now on.
        ffLogged = true
        log(
            buildString {
                append("probe_attribution(\u9996\u5e27\u5f52\u56e0): ")
                append("chapterId=${videoInfo?.chapterId} sortNo=${videoInfo?.sortNo} ")
                append("total(prepare\u2192render)=${totalCost}ms ")
                append("prepare\u2192prepared=${prepareToPrepared}ms ")
                append("prepared\u2192render=${preparedToRenderStart}ms ")
                append("prepare\u2192loadingBegin=${prepareToLoadingBegin}ms ")
                append("loadingCost(begin\u2192end)=${loadingCost}ms ")
                // An end without a begin gets no marker; only the two cases below are labelled.
                if (!hasLoadingBegin && !hasLoadingEnd) {
                    append("loadingCb=NOT_TRIGGERED ")
                } else if (hasLoadingBegin && !hasLoadingEnd) {
                    append("loadingEnd=MISSING_USE_RENDER_START ")
                }
                // Render-start is known to be positive here, so this flags only a render stamp
                // earlier than the prepared stamp; for example, render 1500 and prepared 1600
                // print the marker.
                if (ffRenderStartMs in 1 until ffPreparedMs) {
                    append("eventOrder=RENDER_BEFORE_PREPARED ")
                }
                append("bufferMarginMs(\u7f13\u51b2\u4f59\u91cf)=$softBufferMarginMs ")
                append("stallMs(\u8fdb\u5ea6\u505c\u6ede)=$softStallMs ")
                append("downloadSpeedRaw(\u4e0b\u8f7d\u901f\u5ea6\u539f\u503c)=$softDownloadSpeed ")
                append("softBufferingLikely(\u63a8\u6d4b\u7f13\u51b2)=$softBufferingLikely ")
                append("softBufferingCostMs(\u63a8\u6d4b\u7f13\u51b2\u8017\u65f6)=${softBufferingCost}ms ")
                // The soft-buffer values above reflect the latest onInfo data at write time, not
                // data at render-start; the TS fields appear only once the playlist is known to be
                // TS.
                if (hlsHasExtXMap == false) {
                    append("idrOffsetSec\u2248${hlsFirstIdrOffsetSec} ")
                    append("gopSec\u2248${hlsGopSecApprox} ")
                    append("segMaxSec\u2248${hlsMaxSegSec} ")
                    append("tsFetchCostMs\u2248${hlsTsFetchCostMs} http=${hlsTsHttpCode} ")
                }
                append(
                    "| \u5224\u522b: loadingCost/softBufferingCost \u5927\u2192\u66f4\u504f\u7f51\u7edc/\u7f13\u5b58\u672a\u547d\u4e2d\uff1bprepared\u2192render \u5927\u2192\u66f4\u504f\u89e3\u7801/\u6e32\u67d3\u521d\u59cb\u5316\u6216\u7b49\u5173\u952e\u5e27",
                )
            },
        )
    }
}
