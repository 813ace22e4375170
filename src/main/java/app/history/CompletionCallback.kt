package app.history

import com.white.light.popkon.history.history.HistoryListFragment

/** Edit mode started by a long press: the my-list tab shows its edit bar and delete bar. */
class CompletionCallback(private val fragment: HistoryListFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        fragment.parentListener?.onRefresh()
    }
}
