package app.adapter

import android.view.ViewGroup
import androidx.lifecycle.ViewModel

/**
 * Class that holds ViewHolder creation and binding logic for the list adapter.
 */
internal data class ViewHolderConfig<T : Any>(
    /** Function to create a new ViewHolder instance. */
    val creator: (parent: ViewGroup, viewModel: ViewModel?) -> ItemViewHolder<T>,
    /** Function to bind data to the ViewHolder. */
    val binder: (holder: ItemViewHolder<T>, item: T) -> Unit,
)
