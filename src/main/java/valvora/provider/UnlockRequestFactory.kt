package valvora.provider

import com.google.gson.annotations.SerializedName as JsonField
import com.white.light.valvora.network.ApiResponse
import com.white.light.valvora.network.NetworkRxUtils
import com.white.light.valvora.unlock.impl.unlock.entity.UnlockEntity
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.POST

/** The episode-unlock request: the server spends the wallet's coins (vouchers first) on one episode. */
object UnlockRequestFactory {
    interface UnlockApi {
        @POST("trade/purchase/v1")
        fun unlock(@Body request: UnlockRequest): Single<ApiResponse<UnlockEntity>>
    }

    data class UnlockRequest(
        @JsonField("drama_id") val dramaId: String,
        @JsonField("chapter_id") val chapterId: String,
    )

    private val api by lazy { NetworkRxUtils.lazyCreate<UnlockApi>() }

    fun create(dramaId: String, chapterId: String): Single<ApiResponse<UnlockEntity>> =
        api.unlock(UnlockRequest(dramaId, chapterId))
}
