/*
 * Retrofit declaration of the GET request that returns the incentive-visibility result wrapped in
 * ApiResponse.
 */
package com.white.light.valvora.discover.data

import io.reactivex.rxjava3.core.Single
import com.white.light.valvora.network.ApiResponse
import retrofit2.http.GET

interface IncentiveApiService {
    @GET("task_incentive/incentive_visible")
    fun getIncentiveVisible(): Single<ApiResponse<IncentiveResult>>
}
