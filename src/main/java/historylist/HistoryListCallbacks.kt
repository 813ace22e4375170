/*
 * Small function objects the history list fragment hands to its adapter and refresh layout; each
 * forwards to the fragment, its parent listener or its presenter.
 */
package historylist

import android.view.View
import app.history.HistoryPresenter
import com.white.light.popkon.history.history.HistoryListFragment

// The play-history page's handlers for its adapter and refresh layout.

/** The selection changed: [selected] of [total] episodes, told to the my-list tab. */
class ItemClickCallback(private val fragment: HistoryListFragment) : (Int, Int) -> Unit {
    override fun invoke(selected: Int, total: Int) {
        // Nothing happens when no parent listener is attached.
        fragment.parentListener?.onRangeUpdated(selected, total)
    }
}

/** A delete went through: the page is enabled again, the tab is told, and the list reloads. */
class SelectionCallback(private val fragment: HistoryListFragment, private val kind: Int) : (Int) -> Unit {
    override fun invoke(count: Int) {
        fragment.setEnabled(true)
        fragment.parentListener?.onPageSelected(count)
        // refreshData reloads from the first page, so the removed rows disappear.
        fragment.refreshData()
    }
}

/** Load-more: the next page. */
class LoadMoreListener(private val fragment: HistoryListFragment, private val kind: Int) : () -> Unit {
    /**
     * Requires the fragment's presenter to be a HistoryPresenter; the cast throws otherwise.
     */
    override fun invoke() {
        (fragment.presenter as HistoryPresenter).loadNextPage()
    }
}

/** Retry on the empty view: loads from the first page. */
class EmptyViewClickListener(private val fragment: HistoryListFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.refreshData()
    }
}
