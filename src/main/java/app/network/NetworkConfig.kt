package app.network

import okhttp3.Interceptor

/**
 * Timeouts are plain numbers with no unit given here.
 */
data class NetworkConfig(
    // The backend (https://api-us.shortplay.example) can't be had here: the system property
    // valvora.base_url points the app at its stand-in (stubs/server), by default on this machine.
    @JvmField val baseUrl: String = System.getProperty("valvora.base_url") ?: "http://127.0.0.1:8080/",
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
) {
    /** Java callers read the base URL both as the field and through this getter. */
    fun getBaseUrl(): String = baseUrl
}
