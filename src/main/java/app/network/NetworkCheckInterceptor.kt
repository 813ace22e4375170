/*
 * Fails a request at once with ConnectException when the connectivity check reports offline. If
 * the check itself throws, hasNetwork is null and the request goes ahead as if online. The check
 * result is logged before this decision.
 */
package app.network

import app.log.Logger3
import connectivity.NetworkStatus
import appcontext.AppContextHolder
import java.net.ConnectException
import okhttp3.Interceptor
import okhttp3.Response

class NetworkCheckInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val hasNetwork = runCatching { NetworkStatus.isOnline(AppContextHolder.context) }.getOrNull()
        Logger3.log(
            "NetworkCheckInterceptor",
            4,
            "hasNetwork $hasNetwork",
            false
        )
        if (hasNetwork == false) {
            throw ConnectException("NetworkCheckInterceptor No network")
        }
        return chain.proceed(chain.request())
    }

}
