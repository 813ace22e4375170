/*
 * A row holder that keeps its TitleSubtitleBinding and the search view model; getBinding exposes
 * the binding to the code that fills the row.
 */
package search.holder

import app.adapter.ItemViewHolder
import app.ui.binding.TitleSubtitleBinding
import com.white.light.valvora.search.entity.net.SearchAssociateEntity
import search.ui.SearchViewModel

/** A suggestion row. */
class AssociateHolder(
    private val binding: TitleSubtitleBinding,
    val viewModel: SearchViewModel?,
) : ItemViewHolder<SearchAssociateEntity>(binding.root) {
    fun getBinding(): TitleSubtitleBinding = binding
}
