/*
 * Compares two chapter records for identity. They match only if both are non-null and share the
 * same chapter id and video URL.
 */
package com.alivc.player.playerkits.shortvideolist.utils

import android.text.TextUtils
import com.white.light.valvora.player.data.ChapterBasicInfo

object AUIShortVideoListUtil {

    fun isSameVideoInfo(videoInfo1: ChapterBasicInfo?, videoInfo2: ChapterBasicInfo?): Boolean {
        if (videoInfo1 == null || videoInfo2 == null) return false

        val isId = videoInfo1.chapterId == videoInfo2.chapterId
        // TextUtils.equals treats two null URLs as equal.
        val isSameUrl = TextUtils.equals(videoInfo1.videoUrl, videoInfo2.videoUrl)

        return isId && isSameUrl
    }
}
