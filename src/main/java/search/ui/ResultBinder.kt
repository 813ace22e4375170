/*
 * Binds one search result card. It fills the text fields, preferring the highlighted title and
 * categories over the plain ones. It loads the cover with a placeholder on error, rounds it with 8
 * dp corners and sets a click listener on the whole card.
 */
package search.ui

import app.report.ReportUtil
import util.DensityUtil
import com.white.light.popkon.R
import com.white.light.valvora.search.entity.net.DramaEntity
import search.holder.ResultHolder
import search.holder.ResultItemClickListener

class ResultBinder : Function2<ResultHolder, DramaEntity, Unit> {
  override fun invoke(holder: ResultHolder, item: DramaEntity) {
    val binding = holder.getBinding()
    binding.titleText.text = item.attention
    if (item.highlightedTitle != null) {
      binding.countText.text = item.highlightedTitle
    } else {
      binding.countText.text = item.title
    }
    if (item.highlightedCategories != null) {
      binding.timeText.text = item.highlightedCategories
    } else {
      binding.timeText.text = item.categoryNames
    }
    binding.subtitleText.text = item.description
    binding.coverImage.load(
      originalUrl = item.coverUrl,
      errorImage = R.drawable.bg_card_cover_placeholder,
      roomName = "search_result",
      adapterPosition = holder.bindingAdapterPosition
    )
    binding.coverImage.setCornerRadius(DensityUtil.dpToPx(8))
    binding.root.setOnClickListener(ResultItemClickListener(holder, item))

    // This show_module report fires on every bind, so a card that is rebound while scrolling
    // reports again. The rank is fixed at 1 whatever the card's position.
    ReportUtil.report(
      "show_module",
      mapOf(
        "tab_name" to ReportUtil.getAttribute("current_tab_name"),
        "module_name" to "search_result",
        "module_rank" to 1,
      )
    )
  }
}
