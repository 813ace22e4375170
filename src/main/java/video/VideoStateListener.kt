/*
 * Receives play, pause, end, and mute or unmute state changes.
 */
package video

/**
 * 视频播放状态监听器
 */
interface VideoStateListener {
    fun onVideoPlay()
    fun onVideoPause()
    fun onVideoEnd()
    fun onVideoMute()
    fun onVideoUnmute()
}
