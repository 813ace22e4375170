/*
 * Creates OkHttp calls with a per-call timeout, taken from a CallTimeout annotation on the
 * Retrofit service method or else from a "call-timeout" header in milliseconds; the header is
 * stripped before the call is built so it isn't sent.
 */
package app.network

import retrofit2.Invocation as RequestInvocation
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

class TimeoutCallFactory(
    val delegate: OkHttpClient
) : Call.Factory {
    override fun newCall(request: Request): Call {
        // A non-numeric header value parses to null and leaves the client's default timeout.
        val timeoutMs = request.header("call-timeout")?.toLongOrNull()
        val sanitized = if (request.header("call-timeout") != null) {
            request.newBuilder().removeHeader("call-timeout").build()
        } else {
            request
        }
        val call = delegate.newCall(sanitized)
        // A timeout annotation on the service method takes precedence over the header value.
        val annotation = sanitized.tag(RequestInvocation::class.java)?.method()
            ?.getAnnotation(CallTimeout::class.java)
        if (annotation != null) {
            call.timeout().timeout(annotation.value.toLong(), annotation.unit)
        } else if (timeoutMs != null) {
            call.timeout().timeout(timeoutMs, TimeUnit.MILLISECONDS)
        }
        return call
    }
}
