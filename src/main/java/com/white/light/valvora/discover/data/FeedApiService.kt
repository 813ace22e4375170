/*
 * Declares the two GET endpoints as suspend functions, relative to the client's base URL.
 */
package com.white.light.valvora.discover.data

import com.white.light.valvora.network.ApiResponse
import app.network.TrackedMethod
import retrofit2.http.GET
import retrofit2.http.Query

interface FeedApiService {
    @TrackedMethod
    @GET("drama_mall/feeds")
    suspend fun getFeedList(
        @Query("cursor") cursor: String,
        @Query("page_size") pageSize: Int,
        @Query("refresh_type") refreshType: Int,
    ): ApiResponse<FeedList>

    @GET("drama_mall/home")
    suspend fun getHomeData(
        @Query("cursor") cursor: String,
        @Query("page_size") pageSize: Int,
        @Query("module_type") moduleType: Int,
        @Query("refresh_type") refreshType: Int,
    ): ApiResponse<DramaHomeData>
}
