/*
 * Receives playback events: prepared, play, pause, completed, an error code and message, progress
 * and mute state.
 */
package video

/**
 * 播放事件统一回调
 */
interface VideoPlaybackListener {
    fun onVideoPrepared()
    fun onVideoPlay()
    fun onVideoPause()
    fun onVideoCompleted()
    fun onVideoError(code: Int, msg: String)
    fun onVideoProgress(progress: Int)
    fun onVideoMuted(isMuted: Boolean)
}
