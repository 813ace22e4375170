package com.alivc.player.playerkits.shortvideolist.listener

/**
 * What an episode page asks of the list around it: go to another episode, or go back.
 */
interface IVideoListViewCallback {
    fun playToPosition(position: Int)
    fun onBackPress()
}
