/*
 * Retrofit declarations for video data: chapter play URLs, drama details, recommendation feeds and
 * play-time reporting. The URL and detail endpoints each appear twice, once as an RxJava Single
 * and once as a suspend function. VideoPreloader uses the Single form and AppVideoRepository the
 * suspend form, so a change to one endpoint's path or parameters must be made in both of its
 * declarations.
 */
package player.video

import io.reactivex.rxjava3.core.Single
import com.white.light.valvora.network.ApiResponse
import com.white.light.valvora.player.data.DramaBasicInfo
import com.white.light.valvora.player.data.RecommendFeedList
import com.white.light.valvora.player.data.RecordPlayTimeRequest
import com.white.light.valvora.player.data.VideoInfo
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface VideoApi {

    /**
     * A null isExperiment leaves the is_experiment parameter out of the URL, since Retrofit skips
     * null query values.
     */
    @GET("video/video_model/v1/")
    fun getVideoUrl(
            @Query("chapter_id") chapterId: String,
            @Query("drama_id") dramaId: String,
            @Query("is_experiment") isExperiment: Int?
    ): Single<ApiResponse<VideoInfo>>

    @GET("video/video_model/v1/")
    suspend fun getVideoUrlSuspend(
            @Query("chapter_id") chapterId: String,
            @Query("drama_id") dramaId: String
    ): ApiResponse<VideoInfo>


    @GET("video/video_detail/v1/")
    fun getDramaInfo(
            @Query("drama_id") dramaId: String,
            @Query("is_experiment") isExperiment: Int?
    ): Single<ApiResponse<DramaBasicInfo>>


    @GET("video/video_detail/v1/")
    suspend fun getDramaInfoSuspend(
            @Query("drama_id") dramaId: String
    ): ApiResponse<DramaBasicInfo>

    @GET("drama_mall/feeds")
    suspend fun getRecommendFeeds(
        @Query("cursor") cursor: String,
        @Query("page_size") pageSize: Int,
        @Query("scene") scene: Int,
        @Query("refresh_type") type: Int,
    ): ApiResponse<RecommendFeedList>

    /**
     * The sign header comes from the caller; nothing here computes it.
     */
    @POST("task_incentive/record_play_time")
    fun recordPlayTime(@Header("sign") sign: String, @Body request: RecordPlayTimeRequest): Single<ApiResponse<Boolean>>

}
