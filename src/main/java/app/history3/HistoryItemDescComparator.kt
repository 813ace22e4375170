package app.history3

import historydb.HistoryItem2

/** Orders search-history rows newest first. */
class HistoryItemDescComparator : Comparator<HistoryItem2> {
    override fun compare(a: HistoryItem2, b: HistoryItem2): Int = b.time.compareTo(a.time)
}
