/*
 * Adds equal gaps between grid cells by giving each item a share of the horizontal space based on
 * its column, and optionally pads the outer edges too.
 */
package com.white.light.valvora.discover.ui

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GridSpaceItemDecoration(
    // 水平间距，注意，这里只支持固定的间距，不支持分割线
    private var horizontalSpacePx: Int,
    // 垂直间距，注意，这里只支持固定的间距，不支持分割线
    private var verticalSpacePx: Int,
    // 总列数
    private val spanCount: Int,
    // 列表边缘是否预留距离 ，true 边缘预留，false 边缘无预留
    private val includeEdge: Boolean = false,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State,
    ) {
        val position = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter
        if (adapter == null || position < 0) {
            return
        }
        // Column assumes each item fills exactly one span, in adapter order.
        val column = position % spanCount
        if (includeEdge) {
            // includeEdge 为 true 时，边缘也预留间距
            outRect.left = horizontalSpacePx - column * horizontalSpacePx / spanCount
            outRect.right = (column + 1) * horizontalSpacePx / spanCount
            // Only the first row gets top space; every row gets bottom space.
            if (position < spanCount) {
                outRect.top = verticalSpacePx
            }
            outRect.bottom = verticalSpacePx
        } else {
            // includeEdge 为 false 时，只在列与列、行与行之间预留间距
            outRect.left = column * horizontalSpacePx / spanCount
            outRect.right = horizontalSpacePx - (column + 1) * horizontalSpacePx / spanCount
            if (position >= spanCount) {
                outRect.top = verticalSpacePx
            }
        }
    }
}
