package com.alivc.player.playerkits.shortvideolist

import com.white.light.valvora.player.data.ChapterBasicInfo
import com.white.light.valvora.player.data.DramaBasicInfo

/**
 * 判断是否已包含指定短剧
 */
fun List<ChapterBasicInfo>.containDrama(dramaBasicInfo: DramaBasicInfo): Boolean {
    // Matches on dramaId only, so any chapter of the same drama counts; an empty list gives false.
    return any { it.dramaId == dramaBasicInfo.dramaId }
}
