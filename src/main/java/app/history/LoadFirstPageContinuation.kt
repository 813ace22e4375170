package app.history

import com.white.light.popkon.history.history.HistoryListFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Coroutine body of HistoryListFragment's loadFirstPageData: requests activity data and reloads the history from the first page. */
class LoadFirstPageContinuation(val fragment: HistoryListFragment) {
    fun run(scope: CoroutineScope) {
        // requestActivityData runs in its own coroutine, so the history reload below starts
        // without waiting for it.
        scope.launch {
            fragment.requestActivityData()
        }
        (fragment.presenter as HistoryPresenter).resetCursor()
        (fragment.presenter as HistoryPresenter).loadNextPage()
    }
}
