package player.video

import io.reactivex.rxjava3.core.Single
import com.white.light.valvora.network.ApiResponse
import com.white.light.valvora.player.data.DramaBasicInfo
import com.white.light.valvora.player.data.RecommendFeedList
import com.white.light.valvora.player.data.RecordPlayTimeRequest
import com.white.light.valvora.player.data.VideoInfo
import retrofit2.http.Body as a_2
import retrofit2.http.GET as f_2
import retrofit2.http.Header as i_2
import retrofit2.http.POST as o_2
import retrofit2.http.Query as t_2

/**
 * Both endpoints have a blocking variant and a suspend variant, and the two variants share the
 * same paths, so a path change must be made to both.
 */
interface VideoApi {

    @f_2("video/video_model/v1/")
    fun getVideoUrl(
            @t_2("chapter_id") chapterId: String,
            @t_2("drama_id") dramaId: String,
            @t_2("is_experiment") isExperiment: Int?
    ): Single<ApiResponse<VideoInfo>>

    @f_2("video/video_model/v1/")
    suspend fun getVideoUrlSuspend(
            @t_2("chapter_id") chapterId: String,
            @t_2("drama_id") dramaId: String
    ): ApiResponse<VideoInfo>


    @f_2("video/video_detail/v1/")
    fun getDramaInfo(
            @t_2("drama_id") dramaId: String,
            @t_2("is_experiment") isExperiment: Int?
    ): Single<ApiResponse<DramaBasicInfo>>


    @f_2("video/video_detail/v1/")
    suspend fun getDramaInfoSuspend(
            @t_2("drama_id") dramaId: String
    ): ApiResponse<DramaBasicInfo>

    @f_2("drama_mall/feeds")
    suspend fun getRecommendFeeds(
        @t_2("cursor") cursor: String,
        @t_2("page_size") pageSize: Int,
        @t_2("scene") scene: Int,
        @t_2("refresh_type") type: Int,
    ): ApiResponse<RecommendFeedList>

    /**
     * The sign value is sent as a header alongside the request body.
     */
    @o_2("task_incentive/record_play_time")
    fun recordPlayTime(@i_2("sign") sign: String, @a_2 request: RecordPlayTimeRequest): Single<ApiResponse<Boolean>>

}
