package app.network

import retrofit2.Retrofit as ApiClient
import com.alivc.player.playerkits.shortvideolist.DelegatingFunction
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.ConcurrentHashMap

object ClientRegistry {
    val clients = ConcurrentHashMap<String, ApiClient>()
    // API services that callers cache by base URL and interface name: the same map as HeaderStore's.
    @JvmField val services = HeaderStore.headers
    val gson: Gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        .create()

    /**
     * One client per baseUrl; a later config with the same baseUrl gets the cached client and its
     * other settings are ignored.
     */
    @JvmStatic
    fun getClient(config: NetworkConfig): ApiClient {
        val factory = DelegatingFunction(config, 2)
        return clients.computeIfAbsent(config.baseUrl) { factory.invoke(it) as ApiClient }
    }
}
