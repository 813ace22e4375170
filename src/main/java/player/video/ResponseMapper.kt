package player.video

import io.reactivex.rxjava3.functions.Function
import com.white.light.valvora.network.ApiResult

// Re-wraps a success result in a new success instance; any other result passes through.
object ResponseMapper : Function<ApiResult<*>, ApiResult<*>> {
    /**
     * Rebuilding the success result changes only its instance, so callers see the same data.
     */
    override fun apply(t: ApiResult<*>): ApiResult<*> {
        return if (t is ApiResult.Success<*>) {
            ApiResult.Success(t.data)
        } else {
            t
        }
    }
}
