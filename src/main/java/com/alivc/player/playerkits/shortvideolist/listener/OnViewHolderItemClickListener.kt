package com.alivc.player.playerkits.shortvideolist.listener

/**
 * Gestures on an episode page: long press (2x speed while held) and the picture-in-picture button.
 */
interface OnViewHolderItemClickListener {
    fun onItemLongClick(position: Int, isLongPress: Boolean)
    fun onPipClick()
}
