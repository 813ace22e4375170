/*
 * Error handler for a chapter URL request that logs a video-data-flow step with the chapter,
 * preload flag and message.
 */
package player.video

import app.log.TimeTracker
import com.white.light.valvora.player.data.VideoInfo

class PreloadErrorAction(
    private val chapterId: String,
    private val preload: Boolean,
    private val callback: ResultCallback<VideoInfo>
) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        TimeTracker.addStep(
            "video-data-flow",
            "get chapter $chapterId url ERROR preload:$preload ${error.message} ",
            null
        )
        // The callback always gets code -1; only the message varies.
        callback.onError(-1, error.message)
    }
}
