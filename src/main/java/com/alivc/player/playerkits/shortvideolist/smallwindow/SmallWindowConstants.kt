/*
 * Key names for the video info and current play position, held as compile-time constants.
 */
package com.alivc.player.playerkits.shortvideolist.smallwindow

object SmallWindowConstants {
    const val KEY_VIDEO_INFO: String = "video_info"
    const val KEY_CURRENT_PLAY_POSITION: String = "current_play_position"
}
