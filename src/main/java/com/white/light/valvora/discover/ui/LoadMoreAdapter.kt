/*
 * Shows the paging footer below a list. LoadStateAdapter asks displayLoadStateAsItem whether a
 * footer row exists for the current append state, and onBindViewHolder then switches that row
 * between a playing Lottie loader, a no-more-data label and a retry row. A tap on the retry row,
 * or a call to onLoadMoreClick, runs the callback given at construction.
 */
package com.white.light.valvora.discover.ui

import utils.ViewVisibilityUtils
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.airbnb.lottie.LottieAnimationView
import com.white.light.valvora.R

class LoadMoreAdapter(
    val onRetryClickListener: (() -> Unit)? = null
) : LoadStateAdapter<LoadMoreAdapter.VH>() {

    /**
     * The default shows a row only for Loading and Error; also accepting NotLoading with
     * endOfPaginationReached keeps the footer there to show the end-of-list text, so a finished
     * list still has one extra item.
     */
    override fun displayLoadStateAsItem(loadState: LoadState): Boolean {
        if (super.displayLoadStateAsItem(loadState)) {
            return true
        }
        if (loadState is LoadState.NotLoading && loadState.endOfPaginationReached) {
            return true
        }
        return false
    }

    override fun onBindViewHolder(holder: VH, loadState: LoadState) {
        val params = holder.itemView.layoutParams
        // In a staggered grid the footer spans every column; other layout managers keep their
        // params untouched.
        if (params is StaggeredGridLayoutManager.LayoutParams) {
            params.isFullSpan = true
        }
        if (loadState is LoadState.Loading) {
            holder.lottie.visibility = View.VISIBLE
            holder.tvNoMoreData.visibility = View.GONE

            ViewVisibilityUtils.hide(holder.llRetry)
            holder.lottie.playAnimation()

        } else if (loadState is LoadState.NotLoading && loadState.endOfPaginationReached) {
            holder.lottie.visibility = View.GONE
            holder.lottie.cancelAnimation()

            ViewVisibilityUtils.hide(holder.llRetry)
            holder.tvNoMoreData.visibility = View.VISIBLE

        } else {
            // Only Error reaches here, because displayLoadStateAsItem gives no row for NotLoading
            // before the end is reached; cancelling stops the hidden loader from running on.
            holder.lottie.visibility = View.GONE
            holder.lottie.cancelAnimation()
            holder.tvNoMoreData.visibility = View.GONE

            ViewVisibilityUtils.show(holder.llRetry)
            // The listener is set again on every bind; with no callback a tap does nothing.
            holder.llRetry.setOnClickListener {
                onRetryClickListener?.invoke()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): VH {
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.layout_discover_item_load, parent, false))
    }

    companion object {
        /** A tap on the footer: asks for the failed page again. */
        @JvmStatic
        fun onLoadMoreClick(adapter: LoadMoreAdapter, view: View) {
            adapter.onRetryClickListener?.invoke()
        }
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val lottie: LottieAnimationView = view.findViewById(R.id.lottie)
        val tvNoMoreData: TextView = view.findViewById(R.id.tv_no_more_data)
        val llRetry: LinearLayout = view.findViewById(R.id.ll_retry)
    }
}
