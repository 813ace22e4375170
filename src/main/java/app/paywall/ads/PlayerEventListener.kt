package app.paywall.ads

// ==================== 播放器事件 ====================

/**
 * 播放器生命周期事件监听器
 */
interface PlayerEventListener {
    /** 进入播放器 */
    fun onEnterPlayer() {}

    /** 播放/暂停 */
    fun onPlayPause() {}

    /** 播放器退出 */
    fun onExitPlayer() {}

    /** 视频开始播放 */
    fun onPlayStart(isFirstChapter: Boolean) {}

    /** 第一章开始播放 */
    fun onFirstChapterStart() {}
}
