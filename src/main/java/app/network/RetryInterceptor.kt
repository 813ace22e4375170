/*
 * OkHttp interceptor that repeats a failing call with growing pauses. It does this for GET
 * requests and for POST requests to listed paths whose body can be sent again. Each attempt runs
 * chain.proceed on the calling thread, which sleeps between attempts. A response comes back at
 * once unless its code is 408, 429 or 5xx. The last attempt's response or IOException is passed on
 * unchanged.
 */
package app.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 网络重试拦截器
 *
 * 幂等安全的自动重试策略：
 *   - 仅重试 GET 请求
 *   - POST 请求白名单（幂等上报接口）
 *   - 指数退避
 *   - config 控制最大重试次数
 *
 */
class RetryInterceptor(
    private val config: Int,
    private val retryableStatusCodes: Set<Int> = setOf(408, 429),
    private val idempotentPostPaths: Set<String> = setOf(
        "ad/report_revenue"
    )
) : Interceptor {

    /**
     * Bit 0 of config selects 3 retries, otherwise 2, so a request makes at most 4 or 3 attempts.
     */
    private val maxRetries: Int = if ((config and 0x1) != 0) 3 else 2
    private val initialBackoffMs: Long = 500L
    private val maxBackoffMs: Long = 3_000L

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val method = request.method.uppercase()
        val shouldRetry = when {
            method == "GET" -> true
            method == "POST" -> {
                // encodedPath starts with "/", the listed paths do not.
                val path = request.url.encodedPath.removePrefix("/")
                // A one-shot body cannot be sent twice, so such a POST is not retried; if
                // isOneShot throws, the body is treated as repeatable.
                path in idempotentPostPaths && !runCatching { request.body?.isOneShot() ?: false }.getOrDefault(false)
            }
            else -> false
        }

        // Other methods, and POSTs not in the list, pass through with a single attempt.
        if (!shouldRetry) return chain.proceed(request)

        var lastException: IOException? = null
        var backoff = initialBackoffMs

        for (attempt in 0..maxRetries) {
            if (attempt > 0) {
                try {
                    Thread.sleep(backoff)
                } catch (_: InterruptedException) {
                    Thread.currentThread().interrupt()
                }
                // The pauses run 500, 1000 and 2000 ms, then stay at 3000; with 3 retries, the
                // waits add up to 3.5 s.
                backoff = (backoff * 2).coerceAtMost(maxBackoffMs)
            }

            try {
                val response = chain.proceed(request)
                val statusOk = response.code in 200..399
                val retryableStatus = response.code in retryableStatusCodes || response.code in 500..599

                // A code that cannot be retried, such as 404, is returned at once without another
                // attempt.
                if (statusOk || !retryableStatus || attempt == maxRetries) {
                    return response
                }
                // 释放未使用的响应体，避免连接泄漏
                response.close()
            } catch (e: IOException) {
                lastException = e
                if (attempt == maxRetries) throw e
            }
        }
        throw lastException ?: IOException("Network request failed after $maxRetries retries")
    }
}
