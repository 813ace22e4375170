package com.alivc.player.playerkits.shortvideolist.listener

import com.alivc.player.playerkits.shortvideolist.data.PlayerEvent
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean

/**
 * Player events of an episode page; type and position are the page's adapter position.
 */
interface OnPlayerEventListener {
    fun onPlayStateChanged(oldState: Int, newState: Boolean, userLeaveHint: Boolean)
    fun onInfo(type: Int, isPlaying: Boolean, bean: InfoBean?)
    fun onError(errorInfo: ErrorInfo?)
    fun onLoading(event: PlayerEvent)
    fun onCompletion(type: Int)
    fun onPrepared(type: Int)
    fun onRenderingStart(position: Int, renderTime: Long)
}
