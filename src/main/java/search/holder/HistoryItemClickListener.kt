/*
 * A click listener built per history item; like the suggestion listener, it needs the row context
 * to be a SearchActivity.
 */
package search.holder

import android.view.View
import com.white.light.popkon.search.ui.SearchActivity
import com.white.light.valvora.search.entity.net.SearchHistoryEntity

/** A tap on a history word searches it again. */
class HistoryItemClickListener(
    private val holder: HistoryHolder,
    private val item: SearchHistoryEntity,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = holder.itemView.context as? SearchActivity ?: return
        // A null title searches the empty string; search_history as the second argument sets this
        // tap apart from a suggestion tap.
        activity.search(item.title.orEmpty(), "search_history")
    }
}
