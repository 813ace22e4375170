/*
 * Success handler for a chapter URL request that logs a video-data-flow step and forwards the
 * result.
 */
package player.video

import app.log.TimeTracker
import com.white.light.valvora.player.data.VideoInfo

class PreloadSuccessAction(
    private val chapterId: String,
    private val preload: Boolean,
    private val callback: ResultCallback<VideoInfo>
) : Function1<VideoInfo?, Unit> {

    override fun invoke(result: VideoInfo?) {
        TimeTracker.addStep(
            "video-data-flow",
            "get chapter $chapterId url SUCCESS preload:$preload",
            null
        )
        // A null result reaches the callback as a default VideoInfo, so onResult never receives
        // null.
        callback.onResult(result ?: VideoInfo())
    }
}
