/*
 * Declares refresh, page-selection and range-update callbacks for the history screen.
 */
package app.history.ui

interface HistoryCallbacks {
    fun onRefresh()
    fun onPageSelected(position: Int)
    fun onRangeUpdated(start: Int, end: Int)
}
