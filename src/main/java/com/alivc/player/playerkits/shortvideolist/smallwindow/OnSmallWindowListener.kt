/*
 * Callbacks a small-window player uses to report its lifecycle for a product id. The close, hide,
 * return and prepared events also carry the remaining time, while errors carry the player's
 * ErrorInfo.
 */
package com.alivc.player.playerkits.shortvideolist.smallwindow

import com.aliyun.player.bean.ErrorInfo

interface OnSmallWindowListener {
    fun onSmallWindowClosed(productId: Int, remainingTime: Long)

    fun onSmallWindowHide(productId: Int, remainingTime: Long)

    fun onSmallWindowReturn(productId: Int, remainingTime: Long)

    fun onSmallWindowPrepared(productId: Int, remainingTime: Long)

    fun onSmallWindowCompleted(productId: Int)

    fun onSmallWindowError(productId: Int, errorInfo: ErrorInfo)

    /**
     * This is the only callback that returns a value, and it may return null.
     */
    fun onSmallWindowRequestSwitch(productId: Int): String?
}
