package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base view holder for items of type [T].
 */
abstract class ItemViewHolder<T : Any>(
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {
    /** Layout position of this holder, or -1 when it has none. */
    val itemPosition: Int
        get() = layoutPosition.takeUnless { it == RecyclerView.NO_POSITION } ?: -1
}
