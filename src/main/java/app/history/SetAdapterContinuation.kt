package app.history

import com.white.light.popkon.history.history.HistoryListFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Coroutine body started from HistoryListFragment's setAdapter: requests activity data and reloads the history from the first page. */
class SetAdapterContinuation(val fragment: HistoryListFragment) {
    fun run(scope: CoroutineScope) {
        // Launched separately; the reload below does not wait for the activity request.
        scope.launch {
            fragment.requestActivityData()
        }
        (fragment.presenter as HistoryPresenter).resetCursor()
        (fragment.presenter as HistoryPresenter).loadNextPage()
    }
}
