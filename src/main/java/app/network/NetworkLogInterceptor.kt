/*
 * OkHttp interceptor that times each call and, when it fails, writes a failure report to the local
 * log and sends one through Logger2. HTTP failures and thrown errors take separate paths.
 * intercept picks the path. The companion helpers build the message from the URL, the common query
 * parameters, selected headers and, for HTTP failures, a peek at the response body. Values go
 * through redactIfSensitive, which masks them when their name contains a listed word, and truncate
 * caps each text and keeps it on one line. Calls to a device/register URL never reach
 * Logger2.reportException.
 */
package app.network

import app.log.Logger2
import app.log.Logger3
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class NetworkLogInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The start time is taken before proceed, so costMs covers everything downstream of this
        // interceptor.
        val startNs = System.nanoTime()
        return try {
            val response = chain.proceed(request)
            // The response's own request is used, so the device/register check and the message
            // describe the request that produced this response, which may differ from the one
            // received here.
            val finalRequest = response.request
            val costMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
            // 排除设备注册接口的上报
            if (finalRequest.url.toString().contains("device/register")) {
                return response
            }
            // Only 200 and 3xx pass silently; any other code, including 201 or 204, is logged as a
            // warning and reported.
            if (response.code != 200 && response.code !in 300..399) {
                val full = buildHttpFailureMessage(finalRequest, response, costMs)
                Logger3.warn("NetworkFailReport", full)
                Logger2.reportException(full, "network_http", false)
            }
            response
        } catch (t: Throwable) {
            val costMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
            // The full variant, with the redacted URL, parameters and headers, goes to the local
            // log; the brief one, with only the path, is reported and becomes the synthetic
            // response's message.
            val full = buildFailureMessage(request, t, costMs, brief = false)
            val brief = buildFailureMessage(request, t, costMs, brief = true)
            Logger3.error("NetworkFailReport", full, t)
            // 排除设备注册接口的上报
            if (!request.url.toString().contains("device/register")) {
                Logger2.reportException(brief, "network_exception", false)
            }
            // An IOException becomes a synthetic 599 response with an empty body, so callers see
            // an HTTP failure instead of an exception.
            if (t is IOException) {
                return Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(599)
                    .message(truncate(512, brief))
                    .body("".toResponseBody("text/plain; charset=utf-8".toMediaType()))
                    .build()
            }
            throw t
        }
    }

    companion object {
        /**
         * These words are matched as substrings of the lowercased name in redactIfSensitive, so
         * names such as "X-Access-Token" or "Authorization" are masked too.
         */
        val sensitiveParams = listOf(
            "token",
            "access_token",
            "authorization",
            "device_id",
            "utdid",
            "ut_did",
            "gdid",
            "security-token",
            "security_token"
        )

        /**
         * Only these header names are copied into reports, in this order; only the ones whose
         * names contain a sensitive word, such as Authorization and access_token, get masked.
         */
        val sensitiveHeaders = linkedSetOf(
            "access_token",
            "Authorization",
            "User-Agent",
            "Content-Type",
            "Accept",
            "traceparent",
            "x-request-id",
            "X-Request-Id"
        )

        fun buildFailureMessage(request: Request, t: Throwable, costMs: Long, brief: Boolean): String {
            val url = request.url
            val method = request.method
            val commonParams = collectCommonParams(url)
            val headers = collectRequestHeaders(request)
            // For example, a SocketTimeoutException with message "timeout" gives
            // "SocketTimeoutException:timeout", capped at 512 characters.
            val exceptionInfo = truncate(512, "${t::class.java.simpleName}:${t.message ?: ""}")
            val sb = StringBuilder()
            sb.appendLine("NetworkFailure[EXCEPTION]")
            if (!brief) {
                sb.appendLine("method=$method url=${redactUrl(url)}")
                sb.appendLine("commonParams=$commonParams")
                if (headers.isNotEmpty()) sb.appendLine("reqHeaders=$headers")
            } else {
                // The brief form keeps only the encoded path, with no host or query, so no
                // parameter values appear in the reported text.
                sb.appendLine("method=$method url=${url.encodedPath}")
            }
            sb.appendLine("costMs=$costMs error=$exceptionInfo")
            // trim drops the newline left by the last appendLine.
            return sb.toString().trim()
        }

        fun buildHttpFailureMessage(request: Request, response: Response, costMs: Long): String {
            val url = request.url
            val commonParams = collectCommonParams(url)
            val headers = collectRequestHeaders(request)
            val contentType = response.body?.contentType()?.toString().orEmpty()
            // peekBody copies up to 65,536 bytes without consuming the body, so the caller can
            // still read it; a read failure gives an empty string, and the respBody line is then
            // left out.
            val bodyText = runCatching { response.peekBody(65_536L).string() }.getOrDefault("")
            val truncatedBody = truncate(4096, bodyText)

            val sb = StringBuilder()
            sb.appendLine("NetworkFailure[HTTP]")
            sb.appendLine("method=${request.method} url=${redactUrl(url)}")
            sb.appendLine("commonParams=$commonParams")
            if (headers.isNotEmpty()) sb.appendLine("reqHeaders=$headers")
            sb.appendLine("costMs=$costMs code=${response.code} message=${response.message}")
            sb.appendLine("respContentType=$contentType")
            if (truncatedBody.isNotBlank()) sb.appendLine("respBody=$truncatedBody")
            return sb.toString().trim()
        }

        fun collectCommonParams(url: okhttp3.HttpUrl): Map<String, String> {
            val out = linkedMapOf<String, String>()
            // Values found on the request URL come first; values from NetworkCommonParams only
            // fill keys the URL lacked, and blank values are skipped in both passes.
            for (k in NetworkCommonParams.commonParamKeys) {
                val v = url.queryParameter(k)
                if (!v.isNullOrBlank()) out[k] = redactIfSensitive(k, v)
            }
            val common = NetworkCommonParams.buildCommonQueryParams(awaitDid = false)
            for ((k, v) in common) {
                if (out.containsKey(k) || v.isNullOrBlank()) continue
                out[k] = redactIfSensitive(k, v)
            }
            return out
        }

        fun collectRequestHeaders(request: Request): Map<String, String> {
            val headers = request.headers
            // OkHttp's header lookup ignores case, so each listed name matches a header whatever
            // its spelling.
            if (headers.size == 0) return emptyMap()
            val out = linkedMapOf<String, String>()
            for (name in sensitiveHeaders) {
                val value = headers[name] ?: continue
                out[name] = truncate(512, redactIfSensitive(name, value))
            }
            return out
        }

        fun redactIfSensitive(name: String, value: String): String {
            // Lowercasing lets a mixed-case name such as "Authorization" match the lowercase
            // entries in sensitiveParams.
            val key = name.lowercase(java.util.Locale.getDefault())
            val isSensitive = sensitiveParams.any { key.contains(it) }
            if (!isSensitive) return value
            if (value.isBlank()) return value
            return when {
                // For example, "abc123" (6 chars) becomes "***", and "abcdef1234" becomes
                // "ab***1234", which keeps the first 2 and last 4 characters.
                value.length <= 6 -> "***"
                else -> value.take(2) + "***" + value.takeLast(4)
            }
        }

        fun redactUrl(url: okhttp3.HttpUrl): String {
            val names = url.queryParameterNames
            // A URL without a query is returned as it is.
            if (names.isEmpty()) return url.toString()
            val builder = url.newBuilder()
            for (name in names) {
                val value = url.queryParameter(name) ?: continue
                // setQueryParameter replaces every value under that name, so a repeated parameter
                // ends up as one entry holding its redacted first value.
                builder.setQueryParameter(name, redactIfSensitive(name, value))
            }
            return builder.build().toString()
        }

        fun truncate(max: Int, value: String): String {
            if (value.isBlank()) return value
            // Line breaks are escaped before the length is measured; for example, a 600-character
            // text becomes its first 512 characters plus "...(truncated)".
            val cleaned = value.replace("\n", "\\n").replace("\r", "\\r")
            return if (cleaned.length <= max) cleaned else cleaned.take(max) + "...(truncated)"
        }
    }
}
