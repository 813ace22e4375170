/*
 * Builds short text labels for a socket target and its proxy, using "unknown" when the host
 * address or proxy type can't be read.
 */
package app.network

import java.net.InetSocketAddress
import java.net.Proxy

object ProxyDescriptions {
    fun describeTarget(address: InetSocketAddress, proxy: Proxy?): String {
        val target = formatAddress(address) ?: "unknown"
        val proxyType = runCatching { proxy?.type()?.name }.getOrNull() ?: "unknown"
        return "target=$target proxy=$proxyType"
    }

    fun formatAddress(address: InetSocketAddress): String? {
        val host = runCatching { address.address?.hostAddress }.getOrNull()
        if (host.isNullOrBlank()) {
            return null
        }
        return "$host:${address.port}"
    }
}
