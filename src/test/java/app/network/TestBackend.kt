/*
 * Lazily starts one shared BackendServer on the port named in ApiClients.apiClient's base URL.
 */
package app.network

import okhttp3.HttpUrl.Companion.toHttpUrl
import server.BackendServer
import java.net.ServerSocket

/**
 * The backend stand-in where the app's API client points. ApiClients.apiClient is built once per
 * sandbox, so every test that goes through it shares this one server.
 */
object TestBackend {
    val server: BackendServer by lazy {
        // When valvora.base_url is unset, it is set to a free local port (ServerSocket(0), closed
        // at once) before ApiClients.apiClient is read on the next line.
        if (System.getProperty("valvora.base_url") == null) {
            System.setProperty("valvora.base_url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        }
        BackendServer().start(ApiClients.apiClient.baseUrl.toHttpUrl().port)
    }
}
