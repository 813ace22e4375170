/*
 * A compact floating-window view that shows one history item's cover and episode count and reports
 * that item's dramaId when its close icon is tapped. bindData does the full setup: cover, 6dp
 * corner radius, episode text and the close handler. refreshData only redraws the cover and text,
 * so it relies on an earlier bindData for the rounding and the close action. Both ignore a null
 * item.
 */
package com.white.light.valvora.history.floatingwindow

import util.DensityUtil
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.white.light.valvora.R
import com.white.light.valvora.image.AdvancedDraweeView
import com.white.light.valvora.service.data.HistoryItem

class FloatingWindowSmallView @JvmOverloads constructor(
    context: Context,
    val onCloseClickListener: ((String) -> Unit)? = null,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val mIvCover: AdvancedDraweeView
    private val mTvEp: TextView
    private val mIvClose: ImageView

    init {
        // With attachToRoot true, inflate returns this view, so the lookups below search its own
        // inflated children.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_floating_window_small, this, true)
        mIvCover = view.findViewById(R.id.ivCover)
        mTvEp = view.findViewById(R.id.tvEpisode)
        mIvClose = view.findViewById(R.id.ivClose)
    }

    fun bindData(item: HistoryItem?) {
        // A null item leaves whatever was shown before unchanged.
        item ?: return
        mIvCover.load(item.coverUrl)
        mIvCover.setCornerRadius(DensityUtil.dpToPx(6))
        mTvEp.text =
            context.getString(R.string.floating_window_episode, item.playingCount.toString())
        // Each bind replaces the listener, so a close tap reports the dramaId of the most recently
        // bound item.
        mIvClose.setOnClickListener {
            onCloseClickListener?.invoke(item.dramaId)
        }
    }

    /**
     * No listener is set here, so a close tap still reports the item captured by the last
     * bindData, even if this item differs.
     */
    fun refreshData(item: HistoryItem?) {
        item ?: return
        mIvCover.load(item.coverUrl)
        mTvEp.text =
            context.getString(R.string.floating_window_episode, item.playingCount.toString())
    }
}
