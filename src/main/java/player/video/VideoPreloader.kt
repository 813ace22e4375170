package player.video

import app.log.TimeTracker
import com.white.light.valvora.network.subscribeResult
import com.white.light.valvora.network.NetworkRxUtils
import com.white.light.valvora.network.ApiResult
import io.reactivex.rxjava3.core.Single
import com.white.light.valvora.player.data.VideoInfo
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

object VideoPreloader {

    /**
     * Keeps every subscription the whole time the process runs; nothing shown ever clears it.
     */
    val disposables = CompositeDisposable()

    fun preloadChapterUrl(
        chapterId: String,
        dramaId: String,
        preload: Boolean,
        isPay: Boolean?,
        callback: ResultCallback<VideoInfo>
    ): Disposable {
        TimeTracker.addStep(
            "video-data-flow",
            "get chapter $chapterId url preload:$preload",
            null
        )
        @Suppress("UNCHECKED_CAST")
        val d = (NetworkRxUtils.unwrapped(
            AppVideoRepository.getApi()
                .getVideoUrl(chapterId, dramaId, if (isPay == true) 1 else 0)
        ).map(ResponseMapper) as Single<ApiResult<VideoInfo>>).subscribeResult(
                PreloadSuccessAction(chapterId, preload, callback),
                PreloadErrorAction(chapterId, preload, callback)
            )
        disposables.add(d)
        // The caller can dispose the returned subscription to cancel the request and drop its
        // callback.
        return d
    }
}
