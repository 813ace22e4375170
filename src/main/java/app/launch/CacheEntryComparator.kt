/*
 * Orders start-up timestamp entries by their timestamp, earliest first, for sorting.
 */
package app.launch

class CacheEntryComparator : Comparator<AppStartTimer.TimestampEntry> {

    override fun compare(lhs: AppStartTimer.TimestampEntry, rhs: AppStartTimer.TimestampEntry): Int {
        return compareValues(lhs.timestamp, rhs.timestamp)
    }
}
