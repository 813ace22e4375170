/*
 * Entry point for the feed and home requests. It builds the service interface once, on first use,
 * and reuses an instance already stored in a shared map under a key made of the base URL and
 * interface name. Both methods just forward their arguments to that service.
 */
package com.white.light.valvora.discover.data

import com.white.light.valvora.network.ApiResponse
import app.network.ApiClients
import app.network.ClientRegistry
import app.network.HeaderStore
import app.network.TrackedMethod

const val FEED_MODULE_TYPE = 1
const val RECOMMEND_MODULE_TYPE = 2

object FeedApi {

    // Service instances are cached per base URL and interface name
    private val service: FeedApiService by lazy {

        val config = ApiClients.apiClient
        // Example key: the base URL, an underscore, then the interface's fully qualified class
        // name.
        val key = "${config.baseUrl}_${FeedApiService::class.java.name}"
        val cache = HeaderStore.headers

        // On a miss, the instance is created from the registry's client and stored, so later
        // lookups with the same key get it back.
        cache[key] as? FeedApiService ?: run {
            val client = ClientRegistry.getClient(config)
            val api: FeedApiService = client.create(FeedApiService::class.java)
            cache[key] = api
            api
        }
    }

    @TrackedMethod
    suspend fun loadPage(
        cursor: String, pageSize: Int,
        refreshType: Int,
    ): ApiResponse<FeedList> =
        service.getFeedList(cursor, pageSize, refreshType)

    suspend fun loadHomeData(
        cursor: String, pageSize: Int,
        moduleType: Int, refreshType: Int,
    ): ApiResponse<DramaHomeData> =
        service.getHomeData(cursor, pageSize, moduleType, refreshType)
}
