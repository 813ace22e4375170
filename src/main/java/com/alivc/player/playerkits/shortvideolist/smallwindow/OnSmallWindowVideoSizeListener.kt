/*
 * Reports the new video dimensions, or a nullable reason when video info fails.
 */
package com.alivc.player.playerkits.shortvideolist.smallwindow

interface OnSmallWindowVideoSizeListener {
    fun onVideoSizeChanged(videoWidth: Int, videoHeight: Int)

    fun onVideoInfoError(reason: String?)
}
