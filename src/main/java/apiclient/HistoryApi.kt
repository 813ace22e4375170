package apiclient

import com.white.light.popkon.history.net.BatchRemoveFavoriteRequest
import com.white.light.popkon.history.net.FavoriteRequest
import com.white.light.popkon.history.net.ReportProgressRequest
import com.white.light.valvora.service.data.FavoritePageData
import com.white.light.valvora.service.data.HistoryPageData
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The backend's play-history and favourites endpoints (cursor paging). */
interface HistoryApi {
    @GET("history/list/v1")
    fun getHistory(@Query("cursor") cursor: String?, @Query("page_size") pageSize: Int): Single<HistoryPageData>

    @GET("favorite/list/v1")
    fun getFavorites(@Query("cursor") cursor: String?, @Query("page_size") pageSize: Int): Single<FavoritePageData>

    @POST("favorite/add/v1")
    fun addFavorite(@Body request: FavoriteRequest): Single<Any>

    @POST("favorite/batch_remove/v1")
    fun removeFavorites(@Body request: BatchRemoveFavoriteRequest): Single<Any>

    @POST("history/batch_remove/v1")
    fun batchRemove(@Body request: BatchRemoveFavoriteRequest): Single<Any>

    @POST("history/report/v1")
    fun reportProgress(@Body request: ReportProgressRequest): Single<Any>
}
