package com.alivc.player.playerkits.shortvideolist.skeleton

import androidx.recyclerview.widget.DiffUtil
import com.white.light.valvora.player.data.ChapterBasicInfo

/**
 * Items are the same chapter when their ids match; contents differ when the lock state or the
 * play URL changed, so an unlocked or refreshed chapter is bound again.
 */
class AUIVideoListDiffCallback : DiffUtil.ItemCallback<ChapterBasicInfo>() {
    override fun areItemsTheSame(oldItem: ChapterBasicInfo, newItem: ChapterBasicInfo): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: ChapterBasicInfo, newItem: ChapterBasicInfo): Boolean =
        oldItem.isLocked == newItem.isLocked && oldItem.videoUrl == newItem.videoUrl
}
