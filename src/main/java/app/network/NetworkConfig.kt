package app.network

import okhttp3.Interceptor

/**
 * Timeouts are plain numbers with no unit given here.
 */
data class NetworkConfig(
    val baseUrl: String = "https://api-us.shortplay.example",
    val connectTimeout: Long = 30,
    val readTimeout: Long = 30,
    val writeTimeout: Long = 30,

    val callTimeout: Long = 30,

    val maxRequests: Int? = null,

    val maxRequestsPerHost: Int? = 10,

    val interceptors: List<Interceptor> = emptyList(),

    val networkInterceptors: List<Interceptor> = emptyList(),

    val debug: Boolean = false,
    val enableNetworkProbe: Boolean = false,
)
