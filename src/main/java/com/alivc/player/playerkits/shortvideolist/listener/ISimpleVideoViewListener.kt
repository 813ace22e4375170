package com.alivc.player.playerkits.shortvideolist.listener

/**
 * Events of a preview player (SimpleVideoView); state is the player's state number (3: started).
 */
interface ISimpleVideoViewListener {
    fun onPrepared() {}
    fun onRenderingStart()
    fun onVideoCompletion()
    fun onPlayError(errorCode: Int, msg: String, extra: String)
    fun onStateChanged(state: Int)
}
