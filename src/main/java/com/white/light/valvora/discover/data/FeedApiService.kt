package com.white.light.valvora.discover.data

import com.white.light.valvora.network.ApiResponse
import app.network.TrackedMethod as e_2
import retrofit2.http.GET as f_2
import retrofit2.http.Query as t_2

/**
 * Query parameter names here must match the server's snake_case names.
 */
interface FeedApiService {
    @e_2
    @f_2("drama_mall/feeds")
    suspend fun getFeedList(
        @t_2("cursor") cursor: String,
        @t_2("page_size") pageSize: Int,
        @t_2("refresh_type") refreshType: Int,
    ): ApiResponse<FeedList>

    /**
     * The home endpoint takes the same paging parameters as the feeds endpoint, plus module_type.
     */
    @f_2("drama_mall/home")
    suspend fun getHomeData(
        @t_2("cursor") cursor: String,
        @t_2("page_size") pageSize: Int,
        @t_2("module_type") moduleType: Int,
        @t_2("refresh_type") refreshType: Int,
    ): ApiResponse<DramaHomeData>
}
