package com.alivc.player.playerkits.shortvideolist.listener

/**
 * An episode finished and playback moves on to [position].
 */
interface OnEnterNextPageListener {
    fun onEnterNextPage(position: Int)
}
