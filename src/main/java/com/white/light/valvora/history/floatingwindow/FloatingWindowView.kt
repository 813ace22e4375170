/*
 * A larger floating-window card that shows a history item's cover, title, "played/total" episode
 * text and a progress bar. Tapping the card runs the play callback, and tapping the close icon
 * passes the item's dramaId to the close callback. bindData sets the content, a 4dp cover radius
 * and both listeners. refreshData updates only the content and the bar, so it relies on an earlier
 * bindData for the listeners and rounding.
 */
package com.white.light.valvora.history.floatingwindow

import util.DensityUtil
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.white.light.valvora.R
import com.white.light.valvora.image.AdvancedDraweeView
import com.white.light.valvora.service.data.HistoryItem

class FloatingWindowView @JvmOverloads constructor(
    context: Context,
    val onPlayClickListener: (() -> Unit)? = null,
    val onCloseClickListener: ((String) -> Unit)? = null,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val mRoot: ConstraintLayout
    private val mIvCover: AdvancedDraweeView
    private val mTvDramaName: TextView
    private val mTvEpisodeInfo: TextView
    private val mIvClose: ImageView
    private val mProgressBar: ProgressBar

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_floating_window, this, true)
        // The root gets the play listener in bindData, so a tap anywhere on the card starts play.
        mRoot = view.findViewById(R.id.root)
        mIvCover = view.findViewById(R.id.ivCover)
        mTvDramaName = view.findViewById(R.id.tvDramaName)
        mTvEpisodeInfo = view.findViewById(R.id.tvEpisodeInfo)
        val ivPlay = view.findViewById<ImageView>(R.id.ivPlay)
        mIvClose = view.findViewById(R.id.ivClose)
        val tvContinueWatch = view.findViewById<TextView>(R.id.tvContinueWatch)
        mProgressBar = view.findViewById<ProgressBar>(R.id.progressBar)
    }

    fun bindData(item: HistoryItem?) {
        item ?: return
        mIvCover.load(item.coverUrl)
        mIvCover.setCornerRadius(DensityUtil.dpToPx(4))
        mTvDramaName.text = item.title
        mTvEpisodeInfo.text =
            context.getString(R.string.floating_window_episode_info, "${item.playingCount}/${item.totalChapter}")
        // Setting max before progress keeps the new progress from being clamped to the previous
        // max; here 5 of 20 shows a quarter-filled bar.
        mProgressBar.max = item.totalChapter
        mProgressBar.progress = item.playingCount
        mRoot.setOnClickListener {
            onPlayClickListener?.invoke()
        }
        mIvClose.setOnClickListener {
            // The lambda captures this bound item, so later refreshData calls do not change the
            // reported dramaId.
            onCloseClickListener?.invoke(item.dramaId)
        }
    }

    /**
     * A null item is skipped, and listeners and corner radius stay as bindData left them.
     */
    fun refreshData(item: HistoryItem?) {
        item ?: return
        mIvCover.load(item.coverUrl)
        mTvDramaName.text = item.title
        mTvEpisodeInfo.text =
            context.getString(R.string.floating_window_episode_info, "${item.playingCount}/${item.totalChapter}")
        mProgressBar.max = item.totalChapter
        mProgressBar.progress = item.playingCount
    }
}
