/*
 * A click listener for a history row's delete button, which acts through the row holder's view
 * model.
 */
package search.holder

import android.view.View
import com.white.light.valvora.search.entity.net.SearchHistoryEntity

/** The delete button of a history row removes that word from the history. */
class HistoryDeleteClickListener(
    private val holder: HistoryHolder,
    private val item: SearchHistoryEntity,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A null title deletes nothing, and a null view model also makes the tap do nothing.
        val keyword = item.title ?: return
        holder.viewModel?.deleteHistory(keyword)
    }
}
