package app.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets each header of the given map on every request, replacing a header of the same name.
 */
class HeaderInjector(private val headers: Map<String, String>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        for ((name, value) in headers) builder.header(name, value)
        return chain.proceed(builder.build())
    }
}
