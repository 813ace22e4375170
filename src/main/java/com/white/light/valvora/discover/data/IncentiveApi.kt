/*
 * Exposes the incentive-visibility request as an RxJava Single, creating the Retrofit service from
 * the registered API client lazily on first use.
 */
package com.white.light.valvora.discover.data

import io.reactivex.rxjava3.core.Single
import app.network.ApiClients
import app.network.ClientRegistry
import com.white.light.valvora.network.ApiResponse

object IncentiveApi {
    private val service: IncentiveApiService by lazy {
        ClientRegistry.getClient(ApiClients.apiClient).create(IncentiveApiService::class.java)
    }

    fun getIncentiveVisible(): Single<ApiResponse<IncentiveResult>> =
        service.getIncentiveVisible()
}
