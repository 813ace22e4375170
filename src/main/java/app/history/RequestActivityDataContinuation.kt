/*
 * Wraps the fragment's suspending activity-data request so it can be awaited and its result
 * returned.
 */
package app.history

import com.white.light.popkon.history.history.HistoryListFragment

/** Resumes HistoryListFragment's requestActivityData after a suspension. */
class RequestActivityDataContinuation(val fragment: HistoryListFragment) {
    suspend fun requestActivityData(): Any? {
        return fragment.requestActivityData()
    }
}
