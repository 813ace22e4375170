/*
 * Displays a paged list of ChapterBasicInfo items and stops the list at the first locked chapter.
 * It inflates one holder type per page. When that holder asks to move to the next page, the
 * adapter records analytics values and smooth-scrolls the attached RecyclerView there. The
 * RecyclerView is held weakly from attach until detach, and the scroll only happens in that
 * window. Listeners passed to the setters reach a holder only when it is next bound, so a holder
 * bound earlier keeps its old ones until it is bound again. Partial rebinds driven by string
 * payloads toggle overlays and collect info without a full rebind.
 */
package com.alivc.player.playerkits.shortvideolist.skeleton

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.player.analytics.PlayerAnalytics
import app.log.Logger3
import app.log.TimeTracker

import com.alivc.player.playerkits.shortvideolist.listener.IVideoListViewCallback
import com.alivc.player.playerkits.shortvideolist.listener.OnEnterNextPageListener
import com.alivc.player.playerkits.shortvideolist.listener.OnPlayerEventListener
import com.alivc.player.playerkits.shortvideolist.listener.OnViewHolderItemClickListener
import com.alivc.player.playerkits.shortvideolist.listener.OnViewPagerListener
import com.alivc.player.playerkits.shortvideolist.utils.SLog
import com.alivc.player.playerkits.shortvideolist.utils.getCurrentDramaInfo
import com.white.light.valvora.player.data.ChapterBasicInfo
import com.white.light.valvora.R

import java.lang.ref.WeakReference

import kotlin.math.min

class AUIShortVideoListAdapter(diffCallback: DiffUtil.ItemCallback<ChapterBasicInfo>) :
    ListAdapter<ChapterBasicInfo, RecyclerView.ViewHolder>(diffCallback) {
    private var mOnPlayerEventListener: OnPlayerEventListener? = null
    private var mOnItemClickListener: OnViewHolderItemClickListener? = null
    var mOnViewPagerListener: OnViewPagerListener? = null

    /**
     * Weak so the adapter does not keep the list alive; it is null before attach and after detach,
     * and then the next-page scroll does nothing.
     */
    private var mRecyclerView: WeakReference<RecyclerView>? = null

    var playerVideoQuality: String = "720P"

    /**
     * Given to each holder only when it is created, so a new value does not reach holders that
     * already exist.
     */
    var videoListViewCallback: IVideoListViewCallback? = null

    /**
     * Holds the adapter positions of holders currently attached to the window; attach adds an
     * entry, detach removes it, and here it is only written to logs.
     */
    private val currentPositonSet = HashSet<Int>()

    fun customCreateViewHolder(parent: ViewGroup, viewType: Int): AUIVideoListViewHolder {
        TimeTracker.addStep(
            "video-data-flow",
            "CreateViewHolder start",
            null,
        )
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.auishort_video_list_item, parent, false)

        val viewHolder = AUIShortVideoListViewHolder(view)

        viewHolder.setVideoListViewCallback(videoListViewCallback)

        viewHolder.setOnEnterNextPageListener(object : OnEnterNextPageListener {
            override fun onEnterNextPage(position: Int) {
                // Stops the advance past the last shown item: with a lock at index 2, itemCount is
                // 3, so position 3 returns here.
                if (position == itemCount) return

                val dramaInfo = viewHolder.getCurrentDramaInfo(currentList[position])
                PlayerAnalytics.setCurrentDrama(dramaInfo)
                //视频播放结束推荐-> 播放器进行自动播放
                if (currentList[position].sortNo == 1) {
                    PlayerAnalytics.putValue(
                        "end_recommendations",
                        "enter_player_module"
                    )
                    PlayerAnalytics.trackEvent(
                        "show_video",
                        currentList[position].chapterId,
                        emptyMap()
                    )
                }

                // Set on every automatic advance, before the scroll starts.
                PlayerAnalytics.putValue("auto_next", "player_enter_type")
                PlayerAnalytics.putValue("auto_play", "player_play_type")
                mRecyclerView?.get()?.smoothScrollToPosition(position)
            }

        })

        TimeTracker.addStep(
            "video-data-flow",
            "CreateViewHolder end $viewHolder",
            null,
        )

        return viewHolder
    }

    // Only chapters up to and including the first locked one are shown
    override fun getItemCount(): Int {
        // Example: for [open, open, locked, locked, open] the lock index is 2, so 3 items show;
        // with no locked chapter the full list size is used.
        val lockChapterIndex = currentList.firstLockChapterIndex()
        if (lockChapterIndex < 0) {
            return super.getItemCount()
        }

        return min(lockChapterIndex + 1, currentList.size)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        SLog.i(this, "ADAPTER-ATTACH")
        this.mRecyclerView = WeakReference(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // Checked against currentList.size rather than itemCount, because the list can hold more
        // entries than are shown.
        if (itemCount <= 0 || position < 0 || position >= currentList.size) return
        val item = getItem(position)

        if (holder is AUIVideoListViewHolder) {
            holder.onBind(item)
            // Listeners are applied again on every bind, so recycled holders pick up whatever the
            // setters last stored.
            holder.setOnItemClickListener(mOnItemClickListener)
            holder.setOnPlayerListener(mOnPlayerEventListener)
        }

        if (holder is AUIShortVideoListViewHolder) {
            SLog.i(this, "VH-BIND", holder.bindingAdapterPosition, holder, currentPositonSet)
        }

        TimeTracker.addStep(
            "video-data-flow",
            "onBindViewHolder end $position",
            null,
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return customCreateViewHolder(parent, viewType)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        SLog.i(this, "ADAPTER-DETACH")
        this.mRecyclerView?.clear()
        this.mRecyclerView = null
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is AUIShortVideoListViewHolder) {
            // Records the page's position while its view is on screen; the matching removal
            // happens on detach.
            this.currentPositonSet.add(holder.bindingAdapterPosition)

            TimeTracker.addStep(
                "video-data-flow",
                "onViewAttachedToWindow ${holder.bindingAdapterPosition}",
                null,
            )
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        TimeTracker.addStep(
            "video-data-flow",
            "onViewDetachedFromWindow ${holder.bindingAdapterPosition}",
            null,
        )
        if (holder is AUIShortVideoListViewHolder) {
            this.currentPositonSet.remove(holder.bindingAdapterPosition)
            // Releases the page's playback state as soon as it leaves the window, before the
            // holder is recycled.
            holder.onPageRelease()
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        SLog.i(this, "VIEW-RECYCLE", holder.bindingAdapterPosition, holder, currentPositonSet)
    }

    /**
     * pause, seekTo and start act only on AUIShortVideoListViewHolder; other holder types are
     * ignored without notice.
     */
    fun pause(holder: AUIVideoListViewHolder) {
        if (holder is AUIShortVideoListViewHolder) {
            holder.pause()
        }
    }

    fun seekTo(holder: AUIVideoListViewHolder, position: Long) {
        if (holder is AUIShortVideoListViewHolder) {
            holder.seek(position)
        }
    }

    fun setOnItemClickListener(listener: OnViewHolderItemClickListener?) {
        this.mOnItemClickListener = listener
    }

    fun setOnPlayerListener(onPlayerEventListener: OnPlayerEventListener?) {
        this.mOnPlayerEventListener = onPlayerEventListener
    }

    fun setOnViewPagerListener(onViewPagerListener: OnViewPagerListener?) {
        this.mOnViewPagerListener = onViewPagerListener
    }

    fun start(holder: AUIVideoListViewHolder) {
        if (holder is AUIShortVideoListViewHolder) {
            holder.start()
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payloads the default path applies, which runs the full two-argument bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            Logger3.d("pip-mode-flow", 12, "position: ${position} payload:${payloads}", false)
            // Looked up once per call and used only by the collect payload.
            val dramaInfo = holder.itemView.getCurrentDramaInfo(currentList[position])
            payloads.forEach {
                // Payloads that are not Strings, and strings not listed below, are ignored, so one
                // bind can apply several updates in turn.
                if (it is String) {
                    if (holder is AUIShortVideoListViewHolder) {
                        when (it) {
                            "clean_screen_false" -> holder.mPlayInfoGroup.visibility = View.VISIBLE
                            "clean_screen_true" -> holder.mPlayInfoGroup.visibility =
                                View.GONE

                            "collect" -> holder.updateCollectInfo(
                                dramaInfo?.isFollowed ?: false,
                                dramaInfo?.followCount ?: 0L
                            )

                            "hide_pip_overlay" -> holder.setPipOverlayVisible(false)
                            "show_pip_overlay" -> holder.setPipOverlayVisible(true)
                        }
                    }
                }
            }
        }
    }

}

/**
 * Linear scan that returns the index of the first locked chapter, or -1 for an empty list or one
 * with no lock; getItemCount calls it each time it runs.
 */
fun List<ChapterBasicInfo>.firstLockChapterIndex(): Int {
    forEachIndexed { index, chapterBasicInfo ->
        if (chapterBasicInfo.isLocked) {
            return index
        }
    }
    return -1
}
