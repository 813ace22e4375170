/*
 * Appends the shared query parameters from NetworkCommonParams to every outgoing request URL
 * before passing the request down the OkHttp chain.
 */
package app.network

import okhttp3.Interceptor
import okhttp3.Response

class CommonParamsInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        val newUrlBuilder = url.newBuilder()
        // Device registration requests get the parameters without the device id; the check is a
        // substring match on the full URL.
        val includeDeviceId = !url.toString().contains("device/register/v1")
        val commonParams = NetworkCommonParams.buildCommonQueryParams(includeDeviceId)
        commonParams.forEach { (key, value) ->
            if (value != null && value.isNotBlank()) {
                newUrlBuilder.addQueryParameter(key, value)
            }
        }
        val newUrl = newUrlBuilder.build()
        val newRequest = request.newBuilder()
        newRequest.url(newUrl)
        return chain.proceed(newRequest.build())
    }
}
