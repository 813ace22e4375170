/*
 * Plain mutable row object that HistoryItem2Table binds and fills; time defaults to 0.
 */
package historydb

/**
 * One row of search_history_table: a searched keyword (the row's id) and when it was last searched.
 */
class HistoryItem2 {
    var keyword: String? = null
    var time: Long = 0
}
