/*
 * Starts a background request for a chapter's play URL and reports the outcome to a ResultCallback
 * through the success and error actions. The response is unwrapped, re-wrapped by ResponseMapper,
 * and cast to a typed result. Each live subscription is kept in the shared disposables set until
 * it ends, and disposing that set cancels every pending preload.
 */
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
     * Holds subscriptions while they are still running; each one is removed once it ends.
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
        var sub: Disposable? = null
        var finished = false
        @Suppress("UNCHECKED_CAST")
        val d = (NetworkRxUtils.unwrapped(
            AppVideoRepository.getApi()
                .getVideoUrl(chapterId, dramaId, if (isPay == true) 1 else 0)
        ).map(ResponseMapper) as Single<ApiResult<VideoInfo>>).doFinally {
            synchronized(disposables) {
                finished = true
                sub?.let { disposables.delete(it) }
            }
        }.subscribeResult(
                PreloadSuccessAction(chapterId, preload, callback),
                PreloadErrorAction(chapterId, preload, callback)
            )
        // If the request ended during subscribeResult, doFinally ran while sub was still null, so
        // the finished flag stops an already-ended subscription from being added and never
        // removed.
        synchronized(disposables) {
            sub = d
            if (!finished) disposables.add(d)
        }
        return d
    }
}
