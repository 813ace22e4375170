/*
 * An adapter whose view types come from a registry: an item's class maps to a view type, and the
 * view type maps to a config holding a creator and a binder. Creating and binding both look up
 * that config, and an item class with no entry throws IllegalArgumentException.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemViewHolder
import app.adapter.ViewHolderRegistry

/**
 * List of the language rows: each item's class picks the holder creator and binder that the
 * registry holds for it.
 */
class LanguageSettingAdapter(private val registry: ViewHolderRegistry<Any>) :
    RecyclerView.Adapter<ItemViewHolder<*>>() {

    /**
     * Filled by callers. Changing it does not notify the RecyclerView, so callers must call a
     * notify method after editing it.
     */
    val items: MutableList<Any> = mutableListOf()

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return registry.viewTypesByClass[item::class.java]
            ?: throw IllegalArgumentException("No view holder registered for item type: ${item::class.java.simpleName}")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<*> {
        val config = registry.configsByViewType[viewType]
            ?: throw IllegalArgumentException("No view holder config found for viewType: $viewType")
        return config.creator(parent, null)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: ItemViewHolder<*>, position: Int) {
        // The view type is looked up again from the item rather than taken from the holder.
        // getItemViewType throws for an unknown class, while a missing config here just skips the
        // bind.
        val config = registry.configsByViewType[getItemViewType(position)] ?: return
        config.binder(holder as ItemViewHolder<Any>, items[position])
    }
}
