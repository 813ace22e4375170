/*
 * Measures and reports one OkHttp image request from start to finish. Each start/end callback pair
 * stores one timestamp on the monotonic elapsed-realtime clock. responseHeadersEnd keeps the
 * protocol, status code, Server-Timing and selected cache headers. connectionAcquired and
 * connectionReleased move a per-connection in-flight count held in ImageOkHttpConnections. When
 * OkHttp ends the call through callEnd or callFailed, report turns the stored timestamps into
 * durations and sends them, with the response metadata, to ImageMonitor.
 */
package com.white.light.valvora.image

import android.os.SystemClock
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * 基于 OkHttp EventListener 的图片请求监控。
 *
 * 说明：
 * - EventListener.Factory 在 OkHttp 初始化时只注册一次，factory.create(call) 会为每个 call 新建实例；
 *   相关指标按每次 Call（图片请求）分别采集（多线程请求彼此独立）。
 * */
internal val CDN_STATUS_HEADERS = listOf(
    "X-Cache",           // Fastly, CloudFront, Varnish
    "CF-Cache-Status",   // Cloudflare
    "X-Cache-Status",    // 少数自定义
)

/**
 * Holds mutable per-call state, so each call gets its own instance from the factory; the request
 * is kept only for its URL.
 */
internal class ImageOkHttpEventListener(
    private val request: Request,
) : EventListener() {

    // 请求计时基准（单调时钟，不受用户改系统时间影响）
    private val callStartMs: Long = nowMs()

    // Req
    private var hadConnectEvent: Boolean = false
    // Taken from the request URL's scheme when the listener is built, not from the connection that
    // is actually negotiated.
    private val isHttps: Boolean = request.url.isHttps
    // Stays null when no connection was acquired, for example when the call fails during DNS, and
    // report then flags the call as not reused.
    private var connectionId: Int? = null
    // Snapshot of the shared counter at acquire time; later acquires or releases on the same
    // connection do not change it.
    private var inFlightOnConnection: Int? = null

    // Resp
    private var protocol: Protocol? = null
    private var responseCode: Int? = null
    private var serverTiming: String? = null
    private var cacheHeaders: Map<String, String> = emptyMap()

    // Every timestamp stays 0 until its callback fires, and diffMs treats 0 as not recorded;
    // elapsedRealtime counts from boot, so a real reading is positive.
    private var respHeadersStartMs: Long = 0L
    private var respHeadersEndMs: Long = 0L
    private var respBodyStartMs: Long = 0L
    private var respBodyEndMs: Long = 0L
    private var dnsStartMs: Long = 0L
    private var dnsEndMs: Long = 0L
    private var connectStartMs: Long = 0L
    private var connectEndMs: Long = 0L
    private var tlsStartMs: Long = 0L
    private var tlsEndMs: Long = 0L
    private var reqHeadersStartMs: Long = 0L
    private var reqHeadersEndMs: Long = 0L
    private var reqBodyStartMs: Long = 0L
    private var reqBodyEndMs: Long = 0L

    override fun dnsStart(call: Call, domainName: String) {
        dnsStartMs = nowMs()
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        // DNS 实际解析结果（多 IP 的话这里可看到解析集合）
        dnsEndMs = nowMs()
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        // A connect event means this call opened a new connection; report treats its absence,
        // together with an acquired connection, as reuse.
        hadConnectEvent = true
        // 新连接建立开始（可能是 TCP + TLS 都会在后续回调中体现）
        connectStartMs = nowMs()
    }

    override fun secureConnectStart(call: Call) {
        tlsStartMs = nowMs()
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        tlsEndMs = nowMs()
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        // 连接建立结束（HTTP/1.1 会更明显；HTTP/2 连接复用时可能没有持续的 connectStart/End）
        connectEndMs = nowMs()
    }

    // The identity hash tells connection objects apart without holding them; the same connection
    // yields the same id, so concurrent calls on one HTTP/2 connection share one counter.
    override fun connectionAcquired(call: Call, connection: Connection) {
        // 该调用拿到了一个 Connection（新建或复用）
        // 以连接对象的 identityHashCode 作为连接标识，统计该连接上同时进行的请求数
        val id = System.identityHashCode(connection)
        connectionId = id
        inFlightOnConnection = ImageOkHttpConnections.inFlightIncrement(id)
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        val id = System.identityHashCode(connection)
        // Uses the same identity hash as connectionAcquired so the decrement pairs with the
        // earlier increment; connectionId itself is kept for the report.
        ImageOkHttpConnections.inFlightDecrement(id)
    }

    override fun requestHeadersStart(call: Call) {
        reqHeadersStartMs = nowMs()
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        reqHeadersEndMs = nowMs()
    }

    override fun requestBodyStart(call: Call) {
        // 对 GET 图片请求通常不会有 request body（开始/结束时间会贴得很近甚至相等）
        reqBodyStartMs = nowMs()
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        // byteCount 是请求体字节数
        reqBodyEndMs = nowMs()
    }

    override fun responseHeadersStart(call: Call) {
        respHeadersStartMs = nowMs()
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        // 这里可获取 code/protocol/header 等信息，供后续上报。
        protocol = response.protocol
        responseCode = response.code

        val headers = response.headers
        // Repeated Server-Timing lines are joined; for example, "db;dur=5" and "edge;dur=2" become
        // "db;dur=5; edge;dur=2". The field stays null when the header is absent.
        serverTiming = headers.values("Server-Timing").takeIf { it.isNotEmpty() }?.joinToString("; ")
        // Only headers that are present are added; for a repeated name, OkHttp's Headers.get
        // returns the last value.
        cacheHeaders = buildMap {
            headers["Age"]?.let { put("Age", it) }
            headers["Via"]?.let { put("Via", it) }
            headers["X-Cache"]?.let { put("X-Cache", it) }
            headers["X-Cache-Hits"]?.let { put("X-Cache-Hits", it) }
            headers["CF-Cache-Status"]?.let { put("CF-Cache-Status", it) } // Cloudflare
            headers["CF-Ray"]?.let { put("CF-Ray", it) }                   // Cloudflare
            headers["X-Served-By"]?.let { put("X-Served-By", it) }         // Fastly 等
        }

        // Stamped after the header copying above, so respHeadersMs also includes that work.
        respHeadersEndMs = nowMs()
    }

    override fun responseBodyStart(call: Call) {
        respBodyStartMs = nowMs()
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        // byteCount 是响应体字节数
        respBodyEndMs = nowMs()
    }

    override fun callEnd(call: Call) {
        // OkHttp finishes a call with either callEnd or callFailed, so report runs once per call.
        report(success = true, error = null)
    }

    override fun callFailed(call: Call, ioe: IOException) {
        report(success = false, error = ioe)
    }

    // Walks CDN_STATUS_HEADERS in order and decides on the first header that is present, checking
    // HIT before the miss words, so "MISS, HIT" counts as a hit. If none decides, it falls back to
    // Age.
    private fun detectCdnHit(): Boolean? {
        for (name in CDN_STATUS_HEADERS) {
            val v = cacheHeaders[name] ?: continue
            val u = v.uppercase()
            if (u.contains("HIT")) return true
            if (u.contains("MISS") || u.contains("EXPIRED") || u.contains("BYPASS")) return false
        }

        // Age "0" yields false, Age "120" yields true, and a missing or non-numeric Age yields
        // null (unknown).
        val ageStr = cacheHeaders["Age"]?.toLongOrNull()
        if (ageStr != null) return ageStr > 0
        return null
    }

    private fun nowMs(): Long = SystemClock.elapsedRealtime()

    // Start 100 and end 130 give 30; a missing start or end (0) gives 0; an end before its start
    // is clamped to 0.
    private fun diffMs(startMs: Long, endMs: Long): Long {
        if (startMs <= 0L || endMs <= 0L) return 0L
        return (endMs - startMs).coerceAtLeast(0L)
    }

    // Reads all fields once at call end, so a phase whose callback never fired reports 0 rather
    // than failing.
    private fun report(success: Boolean, error: Throwable?) {
        val callEndMs = nowMs()
        // 总耗时：计时基准 -> callEnd / callFailed
        val totalMs = callEndMs - callStartMs
        // 各阶段耗时：阶段内求差，缺失(0)则为 0
        val dnsMs = diffMs(dnsStartMs, dnsEndMs)
        // connectEnd comes after the TLS handshake on a new connection, so this span also covers
        // the time counted in tlsMs.
        val tcpMs = diffMs(connectStartMs, connectEndMs)
        val tlsMs = diffMs(tlsStartMs, tlsEndMs)
        val reqHeadersMs = diffMs(reqHeadersStartMs, reqHeadersEndMs)
        val reqBodyMs = diffMs(reqBodyStartMs, reqBodyEndMs)
        val respHeadersMs = diffMs(respHeadersStartMs, respHeadersEndMs)
        val respBodyMs = diffMs(respBodyStartMs, respBodyEndMs)
        // 首字节（TTFB）：
        // - respHeadersStart 是开始接收响应头的时间，它更接近“服务端开始回响应”的时间点。
        // 所以这里把 计时基准 -> respHeadersStart 记为一次 TTFB。
        val ttfbMs = if (respHeadersStartMs > 0L) (respHeadersStartMs - callStartMs) else 0L
        // waitMs 是通过 ttfbMs - 前序耗时推导的“等待/传输/排队/其他”剩余耗时，为负时（时钟抖动/事件顺序/未记录）取 0
        val waitMs = (ttfbMs - dnsMs - tcpMs - tlsMs - reqHeadersMs - reqBodyMs).let { if (it < 0) 0L else it }

        val reused = !hadConnectEvent && connectionId != null
        val cdnHit = detectCdnHit()

        // For example, if the call starts at 1000, respHeadersStart is at 1250, DNS takes 20,
        // connect 30, TLS 40, request headers 5 and body 0, then ttfbMs is 250 and
        // estimatedWaitForFirstByteMs is 155.
        ImageMonitor.reportNetwork(
            ImageMonitor.NetworkMetrics(
                url = request.url.toString(),
                success = success,
                isHttps = isHttps,
                protocol = protocol?.toString(),
                isCdnHit = cdnHit,
                reusedConnection = reused,
                connectionId = connectionId,
                inFlightOnConnection = inFlightOnConnection,
                responseCode = responseCode,
                cacheHeaders = cacheHeaders,
                serverTiming = serverTiming,
                estimatedWaitForFirstByteMs = waitMs,

                // Total
                totalMs = totalMs,

                dnsMs = dnsMs,
                connectMs = tcpMs,
                tlsMs = tlsMs,
                requestHeadersMs = reqHeadersMs,
                requestBodyMs = reqBodyMs,
                ttfbMs = ttfbMs,
                responseHeadersMs = respHeadersMs,
                downloadMs = respBodyMs,
                error = error?.message,
            )
        )
    }
}
