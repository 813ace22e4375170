package apiclient

import app.network.ClientRegistry
import app.network.apiClient

/** Lazy holder of the history and favourites API, on the app's default client. */
object PackManager {
    private val api: HistoryApi by lazy { HistoryApi(ClientRegistry.getClient(apiClient).create(HistoryService::class.java)) }

    @JvmStatic
    fun api(): HistoryApi = api
}
