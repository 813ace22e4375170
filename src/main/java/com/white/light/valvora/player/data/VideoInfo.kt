/*
 * Playback address plus optional resolution variants; either may be null, so callers must check
 * both.
 */
package com.white.light.valvora.player.data

import com.google.gson.annotations.SerializedName

data class VideoInfo(
    // 视频播放地址 有可能为null
    @SerializedName("video_url") val videoUrl: String? = null,
    // 多码率视频列表 有可能为null
    @SerializedName("resolution_list") val resolutionList: List<String>? = null,
)
