/*
 * Pairs a Retrofit service that returns raw envelopes with a wrapper that unwraps them inside each
 * Single's map. An exception thrown there reaches subscribers as the Single's error; nothing here
 * retries.
 */
package apiclient

import com.white.light.popkon.history.net.BatchRemoveFavoriteRequest
import com.white.light.popkon.history.net.FavoriteRequest
import com.white.light.popkon.history.net.ReportProgressRequest
import com.white.light.valvora.network.ApiResponse
import com.white.light.valvora.service.data.FavoritePageData
import com.white.light.valvora.service.data.HistoryPageData
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The backend's play-history and favourites endpoints (cursor paging), in their answer envelope. */
interface HistoryService {
    /**
     * A null cursor leaves the cursor parameter out of the request URL.
     */
    @GET("history/list/v1")
    fun getHistory(@Query("cursor") cursor: String?, @Query("page_size") pageSize: Int): Single<ApiResponse<HistoryPageData>>

    @GET("favorite/list/v1")
    fun getFavorites(@Query("cursor") cursor: String?, @Query("page_size") pageSize: Int): Single<ApiResponse<FavoritePageData>>

    @POST("favorite/add/v1")
    fun addFavorite(@Body request: FavoriteRequest): Single<ApiResponse<Any>>

    @POST("favorite/batch_remove/v1")
    fun removeFavorites(@Body request: BatchRemoveFavoriteRequest): Single<ApiResponse<Any>>

    @POST("history/batch_remove/v1")
    fun batchRemove(@Body request: BatchRemoveFavoriteRequest): Single<ApiResponse<Any>>

    @POST("history/report/v1")
    fun reportProgress(@Body request: ReportProgressRequest): Single<ApiResponse<Any>>
}

/**
 * The same endpoints with the answer's data taken out of the envelope: a code other than success
 * fails the Single with the server's message; an answer without data gives Unit, or fails the Single
 * for the history and favourites lists.
 */
class HistoryApi(private val service: HistoryService) {
    fun getHistory(cursor: String?, pageSize: Int): Single<HistoryPageData> = service.getHistory(cursor, pageSize).map { page(it) }

    fun getFavorites(cursor: String?, pageSize: Int): Single<FavoritePageData> = service.getFavorites(cursor, pageSize).map { page(it) }

    fun addFavorite(request: FavoriteRequest): Single<Any> = service.addFavorite(request).map { data(it) }

    fun removeFavorites(request: BatchRemoveFavoriteRequest): Single<Any> = service.removeFavorites(request).map { data(it) }

    fun batchRemove(request: BatchRemoveFavoriteRequest): Single<Any> = service.batchRemove(request).map { data(it) }

    fun reportProgress(request: ReportProgressRequest): Single<Any> = service.reportProgress(request).map { data(it) }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> data(response: ApiResponse<T>): T {
        // An empty server message falls back to the code: code 401 with "" gives "code=401".
        if (!response.isSuccess) throw RuntimeException(response.message.ifEmpty { "code=${response.code}" })
        // Unit as T is an unchecked cast and is not checked here. The callers that keep the result
        // expose Single<Any>, and page discards it.
        return response.data ?: Unit as T
    }

    private fun <T : Any> page(response: ApiResponse<T>): T {
        // Called only for its success check; page then requires data, so a successful answer
        // without data fails the list request instead of becoming Unit.
        data(response)
        return response.data ?: throw RuntimeException("no data, code=${response.code}")
    }
}
