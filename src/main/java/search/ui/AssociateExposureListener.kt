/*
 * Reports a trending_words_show event when the suggestion row at an adapter position is exposed.
 * The word is tagged search_sug and sent along with the current query.
 */
package search.ui

import app.report.ReportUtil
import com.white.light.valvora.search.entity.net.SearchAssociateEntity
import com.white.light.popkon.search.ui.SearchActivity
import form.SearchQueryState

class AssociateExposureListener(private val activity: SearchActivity) : Function2<Int, android.view.View, Unit> {
  override fun invoke(position: Int, view: android.view.View) {
    // A null item at that position skips the report.
    val item = activity.associateAdapter.getItem(position) as SearchAssociateEntity? ?: return
    val title = item.title.orEmpty()
    // Rank is one-based: position 0 is reported as 1.
    val rank = position + 1
    val query = SearchQueryState.cellLabel
    val fields: MutableMap<String, Any?> = LinkedHashMap()
    fields["tab_name"] = "discover"
    fields["words_content"] = title
    fields["words_source"] = "search_sug"
    fields["words_position"] = rank
    fields["query"] = query
    ReportUtil.report("trending_words_show", fields)
  }
}
