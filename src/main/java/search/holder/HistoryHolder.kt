/*
 * A row holder that keeps its ToolbarBinding and the search view model, which
 * HistoryDeleteClickListener reads to delete the word.
 */
package search.holder

import app.adapter.ItemViewHolder
import app.ui.binding.ToolbarBinding
import com.white.light.valvora.search.entity.net.SearchHistoryEntity
import search.ui.SearchViewModel

/** A search-history row: the word and its delete button. */
class HistoryHolder(
    private val binding: ToolbarBinding,
    val viewModel: SearchViewModel?,
) : ItemViewHolder<SearchHistoryEntity>(binding.root) {
    fun getBinding(): ToolbarBinding = binding
}
