/*
 * Lets each request through unchanged, then peeks at up to 8 KB of a JSON response body to read
 * its top-level "code" and stores the value in BizCodeCache under the call. Failures while
 * recording are logged and dropped, so the response from proceed is returned whether or not
 * parsing worked.
 */
package app.network

import android.util.JsonReader
import android.util.JsonToken
import app.log.Logger3
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

class BizCodeInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        val realChain = chain as RealInterceptorChain
        val request = realChain.request()
        val response = realChain.proceed(request)

        // Only the recording is guarded, so an exception thrown by proceed still reaches the
        // caller.
        runCatching {
            recordBizCode(realChain, response)
        }.onFailure {
            Logger3.w("BizMetricsInterceptor", "peek biz_code failed: ${it.javaClass.simpleName}")
        }

        return response
    }

    private fun recordBizCode(
        chain: RealInterceptorChain,
        response: Response
    ) {
        val body = response.body ?: return
        val mediaType = body.contentType() ?: return

        // Subtypes such as json or problem+json pass this check, and any other content type
        // records nothing.
        if (!mediaType.subtype.contains("json", ignoreCase = true)) {
            return
        }

        val peekBody = response.peekBody(8 * 1024L) // peek at most 8 KB so large bodies are not read

        // use closes only the peeked copy, and the original body stays unread for later consumers.
        val bizCode = peekBody.use { resp ->
            val reader = JsonReader(resp.charStream()).apply { isLenient = true }
            reader.use { parseBizCode(it) }
        }

        BizCodeCache.bizCodeByCall[chain.call()] =
            BizCodeCache.BizCodeInfo(bizCode = bizCode)
    }

    private fun parseBizCode(reader: JsonReader): Int {
        // Returns -1 when the body is not an object, has no top-level code, or code is neither a
        // number nor a numeric string; for example {"code":"200"} gives 200 and {"code":true}
        // gives -1.
        if (reader.peek() != JsonToken.BEGIN_OBJECT) return -1

        reader.beginObject()
        while (reader.hasNext()) {
            if (reader.nextName() == "code") {
                return when (reader.peek()) {
                    // A non-integer number such as 1.5 makes nextInt throw, so intercept logs it
                    // and nothing is stored.
                    JsonToken.NUMBER -> reader.nextInt()
                    JsonToken.STRING -> reader.nextString().toIntOrNull() ?: -1
                    else -> -1
                }
            } else {
                reader.skipValue()
            }
        }
        return -1
    }
}
