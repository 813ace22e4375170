/*
 * Builds a playback history entry from a chapter and its optional drama metadata. Ids and position
 * come from the chapter, and display fields come from the drama.
 */
package com.alivc.player.playerkits.shortvideolist.utils

import com.white.light.valvora.player.data.ChapterBasicInfo
import com.white.light.valvora.player.data.DramaBasicInfo
import com.white.light.valvora.service.data.HistoryItem

object HistoryConvertUtils {

    /**
     * Missing drama info yields empty strings, zero chapters and an empty creation status rather
     * than failing.
     */
    fun fromVideoInfo(videoInfo: ChapterBasicInfo, dramaInfo: DramaBasicInfo?): HistoryItem {
        return HistoryItem().apply {
            this.dramaId = videoInfo.dramaId
            this.chapterId = videoInfo.chapterId
            this.coverUrl = dramaInfo?.coverUrl ?: ""
            this.playingCount = videoInfo.sortNo
            this.totalChapter = dramaInfo?.totalChapter ?: 0
            this.title = dramaInfo?.title ?: ""
            // Tag names are stored as one comma-joined string, so [a, b] becomes "a,b"; a null
            // list gives an empty string.
            this.tagNames = dramaInfo?.tagNames?.joinToString(",") ?: ""
            this.creationStatus = dramaInfo?.creationStatus ?: ""
        }
    }
}
