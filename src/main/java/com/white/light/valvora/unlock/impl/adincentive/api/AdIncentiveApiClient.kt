package com.white.light.valvora.unlock.impl.adincentive.api

import app.network.ApiClients
import app.network.ClientRegistry
import com.white.light.popkon.unlock.impl.adincentive.entity.AdQuotaEntity
import com.white.light.valvora.network.ApiResponse
import retrofit2.http.GET
import retrofit2.http.Query

/** The ad-incentive API on the app's API client; the service is created on first use. */
object AdIncentiveApiClient {
    interface Service {
        @GET("ad/quota/v1")
        suspend fun getAdQuota(@Query("type") type: Int): ApiResponse<AdQuotaEntity?>
    }

    val service: Service by lazy {
        ClientRegistry.getClient(ApiClients.apiClient).create(Service::class.java)
    }
}
