package player.video

import app.log.TimeTracker
import com.white.light.valvora.network.subscribeResult
import com.white.light.valvora.network.toSafeSingle
import com.white.light.valvora.player.data.VideoInfo

object VideoPreloader {

    /**
     * Keeps every subscription the whole time the process runs; nothing shown ever clears it.
     */
    private val disposables = Y9.a_2()

    fun preloadChapterUrl(
        chapterId: String,
        dramaId: String,
        preload: Boolean,
        isPay: Boolean?,
        callback: ResultCallback<VideoInfo>
    ): ea.a_2 {
        TimeTracker.addStep(
            28,
            "video-data-flow",
            "get chapter $chapterId url preload:$preload",
            null
        )
        val d = ia.d_2(
            AppVideoRepository.getApi()
                .getVideoUrl(chapterId, dramaId, if (isPay == true) 1 else 0)
                .toSafeSingle(),
            ResponseMapper
        ).subscribeResult(
                PreloadSuccessAction(chapterId, preload, callback),
                PreloadErrorAction(chapterId, preload, callback)
            )
        disposables.a(d)
        // The caller can dispose the returned subscription to cancel the request and drop its
        // callback.
        return d
    }
}
