package com.white.light.valvora.discover.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Spacing for the discover feed's staggered grid: [spacePx] between the columns and below each
 * card; full-span rows (banner, modules, header, footer) get none.
 */
class StaggeredSpacingDecoration(private val spacePx: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
        if (params.isFullSpan) return
        val spanCount = (parent.layoutManager as? StaggeredGridLayoutManager)?.spanCount ?: return
        val column = params.spanIndex
        // Each column gives up the same share of the gaps, so the cards stay the same width.
        outRect.left = column * spacePx / spanCount
        outRect.right = spacePx - (column + 1) * spacePx / spanCount
        outRect.bottom = spacePx
    }
}
