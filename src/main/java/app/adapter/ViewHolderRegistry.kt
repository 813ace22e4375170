package app.adapter

import android.view.ViewGroup
import androidx.lifecycle.ViewModel

/**
 * A registry that maps data classes to their corresponding ViewHolder logic.
 */
class ViewHolderRegistry<T : Any> {
    /** The next available view type for registration. */
    private var nextViewType = 0

    /** Map of all registered ViewHolderConfigs, mapped by their viewType. */
    internal val configsByViewType = mutableMapOf<Int, ViewHolderConfig<T>>()

    /** Map of all registered viewTypes, mapped by class. */
    internal val viewTypesByClass = mutableMapOf<Class<*>, Int>()

    fun register(
        entityClass: Class<*>,
        creator: (parent: ViewGroup, viewModel: ViewModel?) -> ItemViewHolder<T>,
        binder: (holder: ItemViewHolder<T>, item: T) -> Unit,
    ) {
        // View types are 0, 1, 2… in registration order. Registering A, B, then A again maps A to
        // 2. Type 0's config stays stored but no class maps to it.
        val viewType = nextViewType++
        val config =
            ViewHolderConfig(
                creator = creator,
                binder = binder,
            )

        configsByViewType[viewType] = config

        viewTypesByClass[entityClass] = viewType
    }
}
