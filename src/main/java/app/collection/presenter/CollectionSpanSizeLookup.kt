/*
 * Maps each adapter position to a span width by its view type for the collection grid.
 */
package app.collection.presenter

import androidx.recyclerview.widget.GridLayoutManager
import com.white.light.popkon.history.collection.CollectionListFragment

/**
 * 收藏列表网格的跨列规则
 *
 * 类型 2、3 占 3 列，其余类型占 1 列
 */
internal fun CollectionSpanSizeLookup(fragment: CollectionListFragment) = object : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        // A null adapter gives a null type, which falls to the else branch and spans 1 column.
        val type = fragment.adapter?.getItemViewType(position)
        return when {
            type == 0 || type == 1 -> 1
            type == 2 || type == 3 -> 3
            else -> 1
        }
    }
}
