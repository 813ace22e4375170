package com.alivc.player.playerkits.shortvideolist.listener

/**
 * Page events of the vertical episode pager: a page settled, the next page started to show while
 * sliding, and a page left the screen.
 */
interface OnViewPagerListener {
    fun onPageSelected(position: Int)
    fun onPagePeekStart(newPosition: Int)
    fun onPageRelease(position: Int)
}
