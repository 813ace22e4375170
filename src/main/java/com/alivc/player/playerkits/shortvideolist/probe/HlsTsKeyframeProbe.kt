/*
 * Fetches up to the first 4 MiB of an HLS .ts segment once per URL and reports where its first
 * video keyframes fall, along with HTTP status and CDN cache details. inspectFirstSegmentOnce
 * filters and de-duplicates the URL, issues an asynchronous ranged GET, caps the body with
 * readHead and hands the bytes to scan. scan makes two passes over fixed 188-byte packets. The
 * first follows the PAT to the PMT to find the H.264 or H.265 elementary PID, and the second reads
 * PES timestamps and watches NAL unit types on that PID. Besides the lazily built client, the
 * inspected map is the state shared across calls.
 */
package com.alivc.player.playerkits.shortvideolist.probe

import android.os.SystemClock
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Best-effort MPEG-TS parser for HLS .ts segments: locate the H.264/H.265 video PID via PAT/PMT,
 * then scan the video PES stream to extract the PTS of the first two IDR frames. From those we
 * derive `gopSecApprox` and `idrOffsetSecApprox`.
 *
 * Designed to be robust, not perfect:
 * - Only the head of segment (4MB) is parsed to keep network and CPU cost low.
 * - NAL scanning is annex-B style (0x00000001 / 0x000001).
 * - Returns nullable fields rather than throwing on parse errors.
 *
 * Limitations:
 * - Multi-sample PES is approximated by examining the PES start that contains the IDR; we cannot
 *   prove an exact PTS for the second IDR if it crosses a PES boundary. Caller must treat this
 *   as approximate.
 */
internal object HlsTsKeyframeProbe {

    /**
     * Upper bound both for the Range request and for the bytes kept by readHead: 4 * 1024 * 1024 =
     * 4194304 bytes, which scan reads as 22310 whole packets, dropping the trailing 24 bytes.
     */
    private const val TS_PROBE_RANGE_BYTES = 4 * 1024 * 1024
    /**
     * Every packet offset in scan is a multiple of this from the start of the fetched bytes; there
     * is no resynchronisation.
     */
    private const val TS_PACKET_SIZE = 188
    private const val PID_PAT = 0x0000
    /**
     * PMT stream_type values matched by parsePmtForVideoPid; the first elementary stream of either
     * type wins.
     */
    private const val STREAM_TYPE_H264 = 0x1b
    private const val STREAM_TYPE_H265 = 0x24
    /**
     * Checked at each packet base; a packet without it is skipped rather than used to realign.
     */
    private const val SYNC_BYTE = 0x47

    // 独立的 OkHttpClient（短超时）。
    private val client: OkHttpClient by lazy {
        // The event listener factory attaches timing capture to each call made by this client,
        // which reads the ProbeTag set on the request.
        OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(4, TimeUnit.SECONDS)
            .writeTimeout(2, TimeUnit.SECONDS)
            .eventListenerFactory(PlayerOkHttpTimingEventListener.FACTORY)
            .build()
    }

    /**
     * Holds URLs with a fetch in flight or already scanned. Entries are removed only on network
     * failure or an empty body, so those cases can be retried, while a scanned URL is never
     * fetched again.
     */
    private val inspected = ConcurrentHashMap<String, Boolean>()

    /**
     * Outcome of one probe: PTS fields are raw 90 kHz ticks and the second-based fields derive
     * from them, all nullable so a partial parse still reports what it found.
     */
    data class Result(
        val segmentUrl: String,
        val container: String, // "ts" / "unsupported"
        val codec: String?,    // "h264" / "h265"
        val videoPid: Int?,
        val hasSps: Boolean,
        val hasPps: Boolean,
        val hasIdr: Boolean,
        val firstVideoPts90k: Long?,
        val firstIdrPts90k: Long?,
        val secondIdrPts90k: Long?,
        val gopSecApprox: Double?,
        val idrOffsetSecApprox: Double?,
        val bytesFetched: Int,
        val httpCode: Int?,
        val fetchCostMs: Long?,
        val cdnHit: Boolean?,
        val cacheHeaders: Map<String, String>,
        val serverTiming: String?,
        val note: String? = null
    )

    /**
     * Returns silently for blank or already-claimed URLs, calls onResult synchronously for URLs
     * not ending in .ts, and otherwise calls it later from OkHttp's callback thread, only when a
     * non-empty body was read.
     */
    fun inspectFirstSegmentOnce(
        url: String?,
        tag: PlayerOkHttpTimingEventListener.ProbeTag?,
        onResult: (Result) -> Unit
    ) {
        // Trimming happens before both the suffix test and the de-duplication key, so " a.ts" and
        // "a.ts" share one entry.
        val normalizedUrl = url?.trim().orEmpty()
        if (normalizedUrl.isEmpty()) return
        // The suffix test covers the whole string, so a .ts URL followed by a query string is
        // reported as unsupported.
        if (!normalizedUrl.endsWith(".ts", ignoreCase = true)) {
            onResult(
                Result(
                    segmentUrl = normalizedUrl,
                    container = "unsupported",
                    codec = null,
                    videoPid = null,
                    hasSps = false,
                    hasPps = false,
                    hasIdr = false,
                    firstVideoPts90k = null,
                    firstIdrPts90k = null,
                    secondIdrPts90k = null,
                    gopSecApprox = null,
                    idrOffsetSecApprox = null,
                    bytesFetched = 0,
                    httpCode = null,
                    fetchCostMs = null,
                    cdnHit = null,
                    cacheHeaders = emptyMap(),
                    serverTiming = null,
                    note = "not_ts"
                )
            )
            return
        }
        // putIfAbsent makes the claim atomic, so concurrent calls for the same URL start at most
        // one request.
        if (inspected.putIfAbsent(normalizedUrl, true) != null) return

        // Asks for bytes 0 through 4194303 inclusive; readHead still enforces the cap if the
        // server replies with the whole file.
        val requestBuilder = Request.Builder()
            .url(normalizedUrl)
            .addHeader("Range", "bytes=0-${TS_PROBE_RANGE_BYTES - 1}")
            .get()
        if (tag != null) {
            // Stored under the ProbeTag class key so the timing listener can look it up from the
            // call.
            requestBuilder.tag(PlayerOkHttpTimingEventListener.ProbeTag::class.java, tag)
        }
        val request = requestBuilder.build()
        // costMs is taken when onResponse runs, before readHead, so it covers connection and
        // response headers but not the body download.
        val startMs = SystemClock.elapsedRealtime()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Releasing the claim lets a later call retry; onResult is not called on failure.
                inspected.remove(normalizedUrl)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, and with it the body, on every path including the early
                // return.
                response.use { resp ->
                    val costMs = SystemClock.elapsedRealtime() - startMs
                    val body = resp.body
                    val headers = resp.headers
                    val bytes = body?.let { readHead(it) } ?: ByteArray(0)
                    // A missing or empty body is handled like a failure: claim released and no
                    // callback.
                    if (bytes.isEmpty()) {
                        inspected.remove(normalizedUrl)
                        return
                    }
                    val cacheHeaders = CdnCacheHeuristics.extractCacheHeaders(headers)
                    val serverTiming = CdnCacheHeuristics.extractServerTiming(headers)
                    val cdnHit = CdnCacheHeuristics.inferCdnHit(cacheHeaders)
                    // Parsing runs on the callback thread before onResult; the HTTP code is passed
                    // through whether or not it is a partial-content status.
                    val result = scan(
                        segmentUrl = normalizedUrl,
                        bytes = bytes,
                        httpCode = resp.code,
                        fetchCostMs = costMs,
                        cdnHit = cdnHit,
                        cacheHeaders = cacheHeaders,
                        serverTiming = serverTiming
                    )
                    onResult(result)
                }
            }
        })
    }

    @Suppress("LongMethod", "CognitiveComplexMethod")
    private fun scan(
        bytes: ByteArray,
        segmentUrl: String,
        httpCode: Int?,
        fetchCostMs: Long?,
        cdnHit: Boolean?,
        cacheHeaders: Map<String, String>,
        serverTiming: String?
    ): Result {
        // Integer division drops any trailing partial packet.
        val totalPackets = bytes.size / TS_PACKET_SIZE
        var pmtPid: Int? = null
        var videoPid: Int? = null
        var codec: String? = null

        // pmtPid is set only by a PAT, so a PMT packet that precedes the PAT in the bytes is
        // ignored.
        for (pktIndex in 0 until totalPackets) {
            val base = pktIndex * TS_PACKET_SIZE
            if ((bytes[base].toInt() and 0xFF) != SYNC_BYTE) continue
            val pid = pid(bytes, base)
            val payloadUnitStart = (bytes[base + 1].toInt() and 0x40) != 0
            val payloadStart = payloadStart(bytes, base) ?: continue

            // Only packets that start a section are parsed; each later PAT replaces pmtPid, with
            // null if its parse fails.
            if (pid == PID_PAT && payloadUnitStart) {
                pmtPid = parsePatForPmtPid(bytes, payloadStart, base + TS_PACKET_SIZE)
                continue
            }
            val pmt = pmtPid
            if (pmt != null && pid == pmt && payloadUnitStart) {
                val (resolvedVideoPid, resolvedCodec) = parsePmtForVideoPid(bytes, payloadStart, base + TS_PACKET_SIZE)
                videoPid = resolvedVideoPid
                codec = resolvedCodec
                // Stops at the first PMT naming an H.264 or H.265 stream; a PMT without one resets
                // videoPid and codec to null and the scan goes on.
                if (videoPid != null) break
            }
        }
        val vp = videoPid
        // codec is null here as well, since parsePmtForVideoPid sets both values or neither.
        if (vp == null) {
            return Result(
                segmentUrl = segmentUrl,
                container = "ts",
                codec = codec,
                videoPid = null,
                hasSps = false,
                hasPps = false,
                hasIdr = false,
                firstVideoPts90k = null,
                firstIdrPts90k = null,
                secondIdrPts90k = null,
                gopSecApprox = null,
                idrOffsetSecApprox = null,
                bytesFetched = bytes.size,
                httpCode = httpCode,
                fetchCostMs = fetchCostMs,
                cdnHit = cdnHit,
                cacheHeaders = cacheHeaders,
                serverTiming = serverTiming,
                note = "video_pid_not_found"
            )
        }

        var hasSps = false
        var hasPps = false
        var hasIdr = false
        var firstVideoPts: Long? = null
        var firstIdrPts: Long? = null
        var secondIdrPts: Long? = null
        // 视频 PES 的 PTS（IDR 直接出现在 PUSI 包时使用该包自身 PTS；IDR 出现在续接包则回退到最近一次见到的视频 PTS）
        var currentVideoPts: Long? = null
        // Rolling 6-byte window kept across packets of the video PID, so a start code split
        // between two TS packets is still detected; every payload byte, PES header bytes included,
        // passes through it.
        var pesBuf = ByteArray(6)
        var pesBufLen = 0
        // 上一个字节结束了 start code，当前字节是 NAL header
        var awaitingNalHeader = false

        // Second pass: only packets on the video PID are examined.
        for (pktIndex in 0 until totalPackets) {
            val base = pktIndex * TS_PACKET_SIZE
            if ((bytes[base].toInt() and 0xFF) != SYNC_BYTE) continue
            val pid = pid(bytes, base)
            if (pid != vp) continue
            val payloadUnitStart = (bytes[base + 1].toInt() and 0x40) != 0
            val payloadStart = payloadStart(bytes, base) ?: continue
            var p = payloadStart
            val end = base + TS_PACKET_SIZE
            // A PUSI packet begins a PES; its PTS is attributed to any IDR found from here until
            // the next PES that carries a PTS.
            if (payloadUnitStart) {
                val videoPts = parsePesPts90k(bytes, p, end)
                if (videoPts != null) {
                    if (firstVideoPts == null) firstVideoPts = videoPts
                    currentVideoPts = videoPts
                }
            }
            while (p < end) {
                val b = bytes[p]
                pesBufLen = feedByte(pesBuf, pesBufLen, b)
                val startCodeLen = checkStartCodeLen(pesBuf, pesBufLen)
                if (startCodeLen > 0) {
                    awaitingNalHeader = true
                } else if (awaitingNalHeader) {
                    val nalByte = b.toInt() and 0xFF
                    if (codec == "h265") {
                        val nalType = (nalByte shr 1) and 0x3F
                        // H.265 type is bits 1..6 of the first header byte; 19 and 20 are IDR, 33
                        // SPS, 34 PPS. E.g. 0x26 >> 1 = 19 gives an IDR.
                        if (nalType == 19 || nalType == 20) {
                            hasIdr = true
                            // A second IDR counts only with a PTS different from the first, so
                            // several IDR slices in one PES are not taken as a new GOP; if the
                            // first IDR had no PTS yet, a later IDR fills firstIdrPts.
                            if (firstIdrPts == null) firstIdrPts = currentVideoPts
                            else if (currentVideoPts != null && secondIdrPts == null && currentVideoPts != firstIdrPts) {
                                secondIdrPts = currentVideoPts
                            }
                        } else if (nalType == 33) hasSps = true
                        else if (nalType == 34) hasPps = true
                    } else {
                        // H.264 type is the low 5 bits: 0x65 & 0x1F = 5 is IDR, 0x67 gives 7 (SPS)
                        // and 0x68 gives 8 (PPS).
                        val nalType = nalByte and 0x1F
                        if (nalType == 5) {
                            hasIdr = true
                            if (firstIdrPts == null) firstIdrPts = currentVideoPts
                            else if (currentVideoPts != null && secondIdrPts == null && currentVideoPts != firstIdrPts) {
                                secondIdrPts = currentVideoPts
                            }
                        } else if (nalType == 7) hasSps = true
                        else if (nalType == 8) hasPps = true
                    }
                    awaitingNalHeader = false
                }
                // Stops once both IDR timestamps are known, so hasSps and hasPps reflect only the
                // bytes scanned up to that point.
                if (firstIdrPts != null && secondIdrPts != null) break
                p++
            }
            if (firstIdrPts != null && secondIdrPts != null) break
        }

        // E.g. first IDR at 900000 ticks and second at 1080000 gives 180000 / 90000 = 2.0 seconds.
        val gopSecApprox = if (firstIdrPts != null && secondIdrPts != null) {
            val dtsDeltaPts = secondIdrPts - firstIdrPts
            dtsDeltaPts.toDouble() / 90_000.0
        } else null

        // E.g. first video PTS 126000 and first IDR PTS 135000 gives 9000 / 90000 = 0.1 s; a
        // negative difference is reported as 0.0.
        val idrOffsetSecApprox = if (firstVideoPts != null && firstIdrPts != null) {
            val offset = (firstIdrPts - firstVideoPts).toDouble() / 90_000.0
            if (offset < 0) 0.0 else offset
        } else null

        return Result(
            segmentUrl = segmentUrl,
            container = "ts",
            codec = codec,
            videoPid = vp,
            hasSps = hasSps,
            hasPps = hasPps,
            hasIdr = hasIdr,
            firstVideoPts90k = firstVideoPts,
            firstIdrPts90k = firstIdrPts,
            secondIdrPts90k = secondIdrPts,
            gopSecApprox = gopSecApprox,
            idrOffsetSecApprox = idrOffsetSecApprox,
            bytesFetched = bytes.size,
            httpCode = httpCode,
            fetchCostMs = fetchCostMs,
            cdnHit = cdnHit,
            cacheHeaders = cacheHeaders,
            serverTiming = serverTiming,
            note = null
        )
    }

    /**
     * Reads at most [TS_PROBE_RANGE_BYTES] from the body, even if the server ignores the Range header.
     */
    private fun readHead(body: ResponseBody): ByteArray {
        // request buffers up to the limit or until the stream ends, returning early on a shorter
        // body; the min then reads exactly what was buffered and never more than the cap.
        val source = body.source()
        source.request(TS_PROBE_RANGE_BYTES.toLong())
        val count = minOf(source.buffer.size, TS_PROBE_RANGE_BYTES.toLong())
        return source.readByteArray(count)
    }

    /**
     * 13-bit PID from the low 5 bits of byte 1 and all of byte 2; e.g. bytes 0x41 0x00 give PID
     * 0x100, and the 0x40 bit of byte 1 is payload_unit_start.
     */
    private fun pid(bytes: ByteArray, base: Int): Int =
        (((bytes[base + 1].toInt() and 0x1F) shl 8) or (bytes[base + 2].toInt() and 0xFF))

    /**
     * Returns the start index of payload after applying adaptation_field if any.
     * Returns null if no payload field present.
     */
    private fun payloadStart(bytes: ByteArray, base: Int): Int? {
        // adaptation_field_control is 1 for payload only, 2 for adaptation only, 3 for both, 0
        // reserved. E.g. byte 3 = 0x31 with adaptation length 7 puts the payload at base + 12.
        val adaptation = (bytes[base + 3].toInt() shr 4) and 0x03
        var p = base + 4
        if (adaptation == 0x02 || adaptation == 0x00) return null
        if (adaptation == 0x03) {
            val afLen = bytes[p].toInt() and 0xFF
            p += 1 + afLen
        }
        // An adaptation field that fills the packet leaves no payload.
        if (p >= base + TS_PACKET_SIZE) return null
        return p
    }

    /**
     * Returns the PID of the first program in the PAT section starting in this packet; a section
     * spanning packets is cut at blockEnd.
     */
    private fun parsePatForPmtPid(bytes: ByteArray, start: Int, blockEnd: Int): Int? {
        var p = start
        // pointer_field counts the bytes to skip before the section begins.
        val pointerField = bytes[p].toInt() and 0xFF
        p += 1 + pointerField
        // section header
        if (p + 8 >= blockEnd) return null
        val tableId = bytes[p].toInt() and 0xFF
        if (tableId != 0x00) return null
        // The 12-bit section_length counts the bytes after the length field, including the 4-byte
        // CRC.
        val sectionLen = ((bytes[p + 1].toInt() and 0x0F) shl 8) or (bytes[p + 2].toInt() and 0xFF)
        p += 3 // skip section header (3)
        val sectionEnd = minOf(p + sectionLen, blockEnd)
        p += 5 // skip transport_stream_id + version + section_number + last_section_number (5)
        // Each entry is 4 bytes and the loop keeps the trailing CRC out; program_number 0 maps the
        // network PID rather than a PMT, so it is skipped.
        while (p + 4 <= sectionEnd - 4) {
            val programNumber = ((bytes[p].toInt() and 0xFF) shl 8) or (bytes[p + 1].toInt() and 0xFF)
            val pidHi = (bytes[p + 2].toInt() and 0x1F) shl 8
            val pid = pidHi or (bytes[p + 3].toInt() and 0xFF)
            p += 4
            if (programNumber != 0) return pid
        }
        return null
    }

    /**
     * Returns (videoPid, codecName).
     */
    @Suppress("LoopWithTooManyJumpStatements")
    private fun parsePmtForVideoPid(bytes: ByteArray, start: Int, blockEnd: Int): Pair<Int?, String?> {
        // Parses only the PMT section part inside this one packet.
        var p = start
        val pointerField = bytes[p].toInt() and 0xFF
        p += 1 + pointerField
        // The fixed header through program_info_length (table_id to byte 11) must lie within this
        // packet.
        if (p + 12 >= blockEnd) return null to null
        val tableId = bytes[p].toInt() and 0xFF
        if (tableId != 0x02) return null to null
        val sectionLen = ((bytes[p + 1].toInt() and 0x0F) shl 8) or (bytes[p + 2].toInt() and 0xFF)
        // Clipped to the packet, so streams listed beyond the first packet of a long PMT are not
        // seen.
        val sectionEnd = minOf(p + 3 + sectionLen, blockEnd)
        // program_info_length sits in bytes 10 and 11 after table_id; the program descriptors are
        // skipped whole.
        val programInfoLenHi = (bytes[p + 10].toInt() and 0x0F) shl 8
        p += 11
        val programInfoLen = programInfoLenHi or (bytes[p].toInt() and 0xFF)
        p += 1 + programInfoLen
        // Each stream entry is 5 bytes plus its ES_info descriptors, which are skipped.
        while (p + 5 <= sectionEnd - 4) { // minus 4 for CRC32
            val streamType = bytes[p].toInt() and 0xFF
            val elementaryPidHi = (bytes[p + 1].toInt() and 0x1F) shl 8
            val elementaryPid = elementaryPidHi or (bytes[p + 2].toInt() and 0xFF)
            val esInfoLen = ((bytes[p + 3].toInt() and 0x0F) shl 8) or (bytes[p + 4].toInt() and 0xFF)
            p += 5 + esInfoLen
            if (streamType == STREAM_TYPE_H264) return elementaryPid to "h264"
            if (streamType == STREAM_TYPE_H265) return elementaryPid to "h265"
        }
        return null to null
    }

    /**
     * Parse a PES packet header at [start] (start of payload after PUSI),
     * returning the PTS in 90kHz clock. Returns null if the start code or
     * the PTS is missing.
     */
    @Suppress("MagicNumber", "ReturnCount")
    private fun parsePesPts90k(bytes: ByteArray, start: Int, end: Int): Long? {
        var p = start
        // The PES header up to PES_header_data_length needs bytes start through start + 8 inside
        // this packet.
        if (p + 9 >= end) return null
        // Comparing signed bytes works here because 0x00 and 0x01 are non-negative.
        if (bytes[p].toInt() != 0x00 || bytes[p + 1].toInt() != 0x00 || bytes[p + 2].toInt() != 0x01) return null
        // ignore stream_id check
        p += 3 + 1 // skip stream id
        p += 2 // skip PES_packet_length
        // PES header optional fields
        val flags = bytes[p + 1].toInt() and 0xFF
        val ptsDtsFlag = (flags shr 6) and 0x03
        val pesHeaderDataLen = bytes[p + 2].toInt() and 0xFF
        p += 3
        if (ptsDtsFlag != 0x02 && ptsDtsFlag != 0x03) return null
        // PTS occupies 5 bytes as 3 + 15 + 15 bits, each group followed by a marker bit that the
        // masks drop.
        if (p + 5 > end) return null
        // PTS marker bits + 33-bit PTS
        val pts90k = ((bytes[p].toLong() and 0x0E) shl 29) or
            ((bytes[p + 1].toLong() and 0xFF) shl 22) or
            ((bytes[p + 2].toLong() and 0xFE) shl 14) or
            ((bytes[p + 3].toLong() and 0xFF) shl 7) or
            ((bytes[p + 4].toLong() and 0xFE) shr 1)
        return pts90k
    }

    /**
     * Append byte to rolling window buffer; return new window size.
     */
    private fun feedByte(buf: ByteArray, currentLen: Int, b: Byte): Int {
        // Fills the window until full, then shifts left by one and appends, so it holds the last
        // buf.size bytes; the returned length stays at buf.size once full.
        return if (currentLen < buf.size) {
            buf[currentLen] = b
            currentLen + 1
        } else {
            for (i in 0 until buf.size - 1) buf[i] = buf[i + 1]
            buf[buf.size - 1] = b
            currentLen
        }
    }

    /**
     * If buf just contains the end of a start code (3 or 4 byte 00 00 00 01 or 00 00 01),
     * return the length of the start code; else 0.
     */
    @Suppress("MagicNumber")
    private fun checkStartCodeLen(buf: ByteArray, len: Int): Int {
        // The 3-byte pattern is tested first and also matches the tail of a 4-byte code, so both
        // yield 3; the caller tests only for a positive result.
        return when {
            len >= 3 &&
                buf[len - 3] == 0x00.toByte() &&
                buf[len - 2] == 0x00.toByte() &&
                buf[len - 1] == 0x01.toByte() -> 3
            len >= 4 &&
                buf[len - 4] == 0x00.toByte() &&
                buf[len - 3] == 0x00.toByte() &&
                buf[len - 2] == 0x00.toByte() &&
                buf[len - 1] == 0x01.toByte() -> 4
            else -> 0
        }
    }
}
