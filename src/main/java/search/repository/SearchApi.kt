/*
 * Declares the Retrofit endpoints for search: suggest returns keyword suggestions, and list
 * returns one page of dramas starting at a cursor. Both are suspend calls that return ApiResponse
 * wrappers, which the collectors check for success.
 */
package search.repository

import com.white.light.valvora.network.ApiResponse
import com.white.light.valvora.search.entity.net.DramaListEntity
import com.white.light.valvora.search.entity.net.SearchAssociateListEntity
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchApi {
    @GET("drama_search/suggest?")
    suspend fun suggest(
        @Query("language") language: String,
        @Query("keyword") keyword: String
    ): ApiResponse<SearchAssociateListEntity>

    /**
     * SearchResultCollector always passes 10 as page_size.
     */
    @GET("drama_search/list?")
    suspend fun list(
        @Query("cursor") cursor: String,
        @Query("page_size") page_size: Int,
        @Query("language") language: String,
        @Query("keyword") keyword: String
    ): ApiResponse<DramaListEntity>
}
