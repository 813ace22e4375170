/*
 * Reports trending_words_show when the history row at a position is exposed. The word is marked
 * search_history, with a one-based rank (position 2 reports 3) and an empty query string.
 */
package search.ui

import app.report.ReportUtil
import com.white.light.valvora.search.entity.net.SearchHistoryEntity
import com.white.light.popkon.search.ui.SearchActivity

class HistoryExposureListener(private val activity: SearchActivity) : Function2<Int, android.view.View, Unit> {
  override fun invoke(position: Int, view: android.view.View) {
    // A null item skips the report.
    val item = activity.historyAdapter.getItem(position) as SearchHistoryEntity? ?: return
    val title = item.title.orEmpty()
    val rank = position + 1
    val fields: MutableMap<String, Any?> = LinkedHashMap()
    fields["tab_name"] = "discover"
    fields["words_content"] = title
    fields["words_source"] = "search_history"
    fields["words_position"] = rank
    fields["query"] = ""
    ReportUtil.report("trending_words_show", fields)
  }
}
