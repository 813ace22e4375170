/*
 * Defines four string constants naming short-video A/B test flags, so each key is spelled in one
 * place.
 */
package com.alivc.player.playerkits.shortvideolist

object ShortVideoAbTestKeys {
    const val ENABLE_EXIT_RETENTION = "enable_exit_retention"
    const val ENABLE_END_RECOMMENDATIONS = "enable_end_recommendations"
    const val ENABLE_MULTIPLE_RESOLUTION = "enable_multiple_resolution"
    const val BUNDLED_VIDEO_USE_LOCAL = "bundled_video_use_local"
}
