/*
 * The service and its wrapper are built on the first api() call and reused after that. Kotlin's
 * default lazy makes that first build synchronized.
 */
package apiclient

import app.network.ApiClients
import app.network.ClientRegistry

/** Lazy holder of the history and favourites API, on the app's default client. */
object PackManager {
    private val api: HistoryApi by lazy { HistoryApi(ClientRegistry.getClient(ApiClients.apiClient).create(HistoryService::class.java)) }

    @JvmStatic
    fun api(): HistoryApi = api
}
