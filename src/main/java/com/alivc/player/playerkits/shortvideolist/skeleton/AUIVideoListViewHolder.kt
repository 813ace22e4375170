package com.alivc.player.playerkits.shortvideolist.skeleton

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alivc.player.playerkits.shortvideolist.listener.OnPlayerEventListener
import com.alivc.player.playerkits.shortvideolist.listener.OnViewHolderItemClickListener
import com.white.light.valvora.player.data.ChapterBasicInfo

/**
 * A page of the episode list: bound to one chapter, with the list's gesture and player-event
 * listeners.
 */
abstract class AUIVideoListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    protected var mOnItemClickListener: OnViewHolderItemClickListener? = null
    protected var mOnPlayerEventListener: OnPlayerEventListener? = null

    abstract fun onBind(item: ChapterBasicInfo)

    fun setOnItemClickListener(listener: OnViewHolderItemClickListener?) {
        mOnItemClickListener = listener
    }

    fun setOnPlayerListener(listener: OnPlayerEventListener?) {
        mOnPlayerEventListener = listener
    }
}
