/*
 * Builds one analytics event per network request and sends it through ReportUtil as
 * "network_request", together with helpers that choose a per-path sample rate and sort failures
 * into categories. reportNetworkEvent classifies the failure, then fills an ordered map of timings
 * and flags. It leaves out fields whose inputs are null or unknown. A failure to report is only
 * logged at debug level. Sample rates come from the mutable sampleRates map and defaultSampleRate,
 * which other code can replace at any time.
 */
package app.network

import locator.ServiceLocator
import app.log.Logger3
import app.report.ReportUtil
import services.AppServices

/** 网络指标上报工具类 */
object NetworkMetricsReporter {

    private val appServices: AppServices?
        get() = ServiceLocator.optional(AppServices::class.java)

    // 采样率配置
    @Volatile var sampleRates: Map<String, Float> = emptyMap()
    @Volatile var defaultSampleRate: Float = 0.1f

    /**
     * 上报单次网络请求的指标事件
     */
    fun reportNetworkEvent(
        apiPath: String,
        apiClassMethod: String?,
        httpMethod: String,
        isHttps: Boolean,
        protocol: String?,
        httpStatus: Int,
        isHttpSuccess: Boolean,
        bizCode: Int,
        isReused: Boolean,
        totalMs: Long,
        dnsMs: Long,
        connectMs: Long,
        tlsMs: Long,
        ttfbMs: Long,
        serverWaitMs: Long,
        reqHeaderMs: Long,
        reqBodyMs: Long,
        respHeaderMs: Long,
        downloadMs: Long,
        errorType: String?,
        isCdnHit: Boolean?,
        isNetworkAvailable: Boolean,
        sampleRate: Float,
        cdnTarget: String? = null
    ) {
        getSampleRate(apiPath)
        val failureCategory = classifyFailure(
            isHttpSuccess = isHttpSuccess,
            httpStatus = httpStatus,
            errorType = errorType,
            ttfbMs = ttfbMs,
            isNetworkAvailable = isNetworkAvailable
        )

        val event = buildMap<String, Any> {
            // 指标字段（传入null时自动过滤）
            put("api_path", apiPath)
            // A missing class method is sent as an empty string, while a null errorType or
            // isCdnHit leaves its field out entirely.
            put("api_class_method", apiClassMethod ?: "")
            put("api_method", httpMethod)
            put("is_https", isHttps)
            put("protocol", protocol ?: "unknown")
            put("http_status", httpStatus)
            put("is_http_success", isHttpSuccess)
            put("biz_code", bizCode)
            // -1 means there is no business code, so is_biz_success is omitted; otherwise 0 counts
            // as success and any other code as failure.
            val isBizSuccess: Boolean? = if (bizCode != -1) bizCode == 0 else null
            if (isBizSuccess != null) {
                put("is_biz_success", isBizSuccess)
            }
            put("is_reused", isReused)
            put("total_ms", totalMs)
            put("dns_ms", dnsMs)
            put("connect_ms", connectMs)
            put("tls_ms", tlsMs)
            put("ttfb_ms", ttfbMs)
            put("server_wait_ms", serverWaitMs)
            put("req_header_ms", reqHeaderMs)
            put("req_body_ms", reqBodyMs)
            put("resp_header_ms", respHeaderMs)
            put("download_ms", downloadMs)
            if (errorType != null) {
                put("error_type", errorType)
            }
            if (failureCategory != null) {
                put("failure_category", failureCategory)
            }
            put("is_network_available", isNetworkAvailable)
            if (isCdnHit != null) {
                put("is_cdn_hit", isCdnHit)
            }
            // This is derived from the caller's sampleRate argument: 0.1 gives true and 1.0 gives
            // false.
            put("is_sampled", sampleRate < 1.0f)
            put("sample_rate", sampleRate)
        }

        // 上报事件: network_request
        runCatching {
            ReportUtil.report(
                eventName = "network_request",
                params = event,
                flags = 4
            )
        }.onFailure {
            // Only the exception's class name is logged, not its message.
            Logger3.debug(
                "NetworkMetricsReporter",
                "onEvent failed: ${it::class.java.simpleName}"
            )
        }
    }

    /**
     * 获取该接口的有效采样率（接口级优先于全局默认）
     */
    fun getSampleRate(apiPath: String): Float {
        // An exact path entry wins over any pattern.
        sampleRates[apiPath]?.let {
            val services = appServices
            return it.coerceAtMost(1f)
        }
        var matchedRate: Float? = null
        var matchedPrefixLength = -1
        for ((pattern, rate) in sampleRates) {
            if (pattern.endsWith("*")) {
                val prefix = pattern.substringBefore("*")
                if (apiPath.startsWith(prefix) && prefix.length > matchedPrefixLength) {
                    matchedPrefixLength = prefix.length
                    matchedRate = rate
                }
            }
        }
        // With no match, defaultSampleRate (0.1 at start) applies; every result is capped at 1,
        // but there is no lower bound.
        val rate = matchedRate ?: defaultSampleRate
        val services = appServices
        return rate.coerceAtMost(1f)
    }

    private fun classifyFailure(
        isHttpSuccess: Boolean,
        httpStatus: Int,
        errorType: String?,
        ttfbMs: Long,
        isNetworkAvailable: Boolean
    ): String? {
        // A successful HTTP call has no category, whatever the other arguments say.
        if (isHttpSuccess) return null
        if (errorType != null) {
            return when {
                // The checks run in order, so a missing network wins over any exception name, and
                // "Connect" is tested only after the timeout names.
                !isNetworkAvailable -> "no_network"
                errorType.contains("UnknownHost") -> "dns_error"
                errorType.contains("SSL") ||
                    errorType.contains("CertPath") ||
                    errorType.contains("Handshake") -> "tls_error"
                errorType.contains("SocketTimeout") ||
                    errorType.contains("TimeoutException") -> if (ttfbMs > 0) "read_timeout" else "connect_timeout"
                errorType.contains("Connect") -> "connect_error"
                else -> "network_exception"
            }
        }
        // Without an exception name, the status code decides; for example, 302 reported as a
        // failure gives "http_error".
        return when (httpStatus) {
            in 400..499 -> "http_4xx"
            in 500..599 -> "http_5xx"
            else -> "http_error"
        }
    }
}
