/*
 * Acts as a row-factory function: it picks a layout by kind and inflates it into a plain holder
 * without attaching it to parent, which leaves attachment to the list.
 */
package binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import app.adapter.ItemViewHolder
import com.white.light.valvora.R

/** Makes the holder of a list row; kind 1 is a language row (item_language_profile). */
class ItemBinder(private val kind: Int) : (ViewGroup, ViewModel?) -> ItemViewHolder<Any> {
    override fun invoke(parent: ViewGroup, viewModel: ViewModel?): ItemViewHolder<Any> {
        // Any kind other than 1 throws, so each new row kind needs its own branch here.
        val layout = when (kind) {
            1 -> R.layout.item_language_profile
            else -> throw IllegalArgumentException("unknown row kind $kind")
        }
        return Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    class Holder(itemView: View) : ItemViewHolder<Any>(itemView)
}
