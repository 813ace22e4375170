/*
 * Binds a history row: the label shows the title. Label taps go to an item click listener and menu
 * button taps go to a delete listener, each built with this holder and item.
 */
package search.ui

import com.white.light.valvora.search.entity.net.SearchHistoryEntity
import search.holder.HistoryDeleteClickListener
import search.holder.HistoryHolder
import search.holder.HistoryItemClickListener

class HistoryBinder : Function2<HistoryHolder, SearchHistoryEntity, Unit> {
  override fun invoke(holder: HistoryHolder, item: SearchHistoryEntity) {
    val binding = holder.getBinding()
    binding.labelText.text = item.title
    binding.labelText.setOnClickListener(HistoryItemClickListener(holder, item))
    binding.menuButton.setOnClickListener(HistoryDeleteClickListener(holder, item))
  }
}
