package apiclient

import app.network.ClientRegistry
import app.network.apiClient

/** Lazy holder of the history and favourites API, on the app's default client. */
object PackManager {
    private val api: HistoryApi by lazy { ClientRegistry.getClient(apiClient).create(HistoryApi::class.java) }

    @JvmStatic
    fun api(): HistoryApi = api
}
