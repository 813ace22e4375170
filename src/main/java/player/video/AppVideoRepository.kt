/*
 * Wraps the video endpoints in suspend calls that return an ApiResult and never throw: each
 * response goes through handleResponse, and any Throwable becomes an error result via toHttpError.
 * One API proxy, built on first use, is shared by these calls and by VideoPreloader.
 */
package player.video

import com.white.light.valvora.network.ApiResult
import com.white.light.valvora.network.RetrofitClient
import com.white.light.valvora.network.toHttpError
import com.white.light.valvora.player.data.DramaBasicInfo
import com.white.light.valvora.player.data.RecommendFeedList
import com.white.light.valvora.player.data.VideoInfo

internal object AppVideoRepository {

    private val apiLazy = lazy { RetrofitClient.create(VideoApi::class.java) }

    fun getApi(): VideoApi = apiLazy.value

    suspend fun getDramaInfoSuspend(dramaId: String): ApiResult<DramaBasicInfo> = try {
        getApi()
            .getDramaInfoSuspend(dramaId)
            .handleResponse()
    } catch (error: Throwable) {
        error.toHttpError()
    }

    suspend fun getRecommendList(
        scene: Int,
        pageSize: Int,
    ): ApiResult<RecommendFeedList> = try {
        // Always requests the first page: the cursor is empty and the refresh type is fixed at 0.
        getApi()
            .getRecommendFeeds("", pageSize, scene, 0)
            .handleResponse()
    } catch (error: Throwable) {
        error.toHttpError()
    }

    suspend fun getVideoUrlSuspend(dramaId: String, chapterId: String): ApiResult<VideoInfo> {
        return try {
            // VideoApi takes chapterId before dramaId, the reverse of this method's parameter
            // order.
            getApi().getVideoUrlSuspend(chapterId, dramaId).handleResponse()
        } catch (error: Throwable) {
            error.toHttpError()
        }
    }

}
