/*
 * Binds one search suggestion row. The subtitle shows the highlighted title when present and the
 * plain title otherwise, and a tap on it goes to a click listener built with this holder and item.
 */
package search.ui

import com.white.light.valvora.search.entity.net.SearchAssociateEntity
import search.holder.AssociateHolder
import search.holder.AssociateItemClickListener

class AssociateBinder : Function2<AssociateHolder, SearchAssociateEntity, Unit> {
  override fun invoke(holder: AssociateHolder, item: SearchAssociateEntity) {
    val binding = holder.getBinding()
    if (item.highlightedTitle != null) {
      binding.subtitleText.text = item.highlightedTitle
    } else {
      binding.subtitleText.text = item.title
    }
    binding.subtitleText.setOnClickListener(AssociateItemClickListener(holder, item))
  }
}
