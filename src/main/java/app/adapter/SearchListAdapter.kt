/*
 * Shows a list in a RecyclerView and picks each row's holder by the item's runtime class through a
 * ViewHolderRegistry. setItems and clearItems replace the whole list and then refresh every row.
 * RecyclerView asks for a view type per position, builds holders with the registered creator
 * (passing the shared view model) and fills them with the registered binder.
 */
package app.adapter

import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import search.ui.SearchViewModel

open class SearchListAdapter<T : Any, VM : ViewModel>(
    /** Holds view type registry. */
    private val registry: ViewHolderRegistry<T>,
    viewModel: SearchViewModel?,
) : RecyclerView.Adapter<ItemViewHolder<*>>() {
    /** ViewModel instance to support view holders */
    @Suppress("UNCHECKED_CAST")
    private val viewModel: VM? = viewModel as VM?

    /** List of current elements. */
    private val items = mutableListOf<T>()

    /** Resets the list of current elements. */
    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns null instead of throwing for any position outside 0 until the item count, such as -1
     * or the list size.
     */
    fun getItem(position: Int): T? =
        if (items.size > position && position >= 0) {
            items[position]
        } else {
            null
        }

    /** Resets and sets the list of elements. */
    fun setItems(items: Collection<T>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // The lookup uses the item's exact runtime class, so a subclass of a registered class
        // finds no entry and throws.
        return registry.viewTypesByClass[item::class.java]
            ?: throw IllegalArgumentException("No view holder registered for item type: ${item::class.java.simpleName}")
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(
        holder: ItemViewHolder<*>,
        position: Int,
    ) {
        val item = items[position]
        val viewType = getItemViewType(position)
        val config = registry.configsByViewType[viewType]
            ?: throw IllegalArgumentException("No view holder config found for position: $position")

        // The type argument is erased at runtime, so this cast itself cannot fail.
        val castedHolder = holder as ItemViewHolder<T>
        config.binder(castedHolder, item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ItemViewHolder<*> {
        val config =
            registry.configsByViewType[viewType]
                ?: throw IllegalArgumentException("No view holder config found for viewType: $viewType")

        return config.creator(parent, viewModel)
    }
}
