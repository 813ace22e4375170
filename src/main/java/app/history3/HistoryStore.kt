/*
 * Keeps a small search-history table in a local database. Rows are written by saveItem and read
 * back by loadAll. listIds returns the ids newest first, and trimHistory prunes the table to the
 * ten newest rows through deleteById. Each public method catches its own exceptions, prints the
 * stack trace and either returns an empty result or does nothing, so database exceptions do not
 * reach callers. The Database is built lazily on first use.
 */
package app.history3

import app.paywall.handlers.LazyServiceSupplier as LazyInitializer
import app.paywall.handlers.LazyServiceSupplier
import com.tencent.wcdb.chaincall.Delete as DeleteCall
import com.tencent.wcdb.core.Database
import com.tencent.wcdb.winq.StatementDelete
import historydb.HistoryItem2
import historydb.HistoryItem2Table

/**
 * 历史记录存储，基于 HistoryItem2 数据表
 */
object HistoryStore {
    @JvmField
    val databaseProvider: Lazy<Any?> = lazy(LazyInitializer(1))
    /**
     * SYNCHRONIZED lazy, so concurrent first callers share one Database instance.
     */
    @JvmField
    val databaseHolderLock: Lazy<Database> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LazyServiceSupplier(2)() as Database }
    @JvmField
    val writeLock = Any()

    /**
     * 清理历史记录，只保留10条记录，多出的按 timestamp 从小到大删除
     */
    @JvmStatic
    fun trimHistory() {
        try {
            // Counts rows with a full read; 13 rows give excess 3, and 10 or fewer rows delete
            // nothing.
            val excess = loadAll().size - 10

            if (excess > 0) {
                // Reads the table again, sorts by time ascending so the oldest come first, and
                // keeps the first excess rows.
                val itemsToDelete = loadAll()
                    .sortedBy { it.time }
                    .take(excess)

                // Rows with a null keyword are skipped, so the table can stay above 10.
                itemsToDelete.forEach { item ->
                    item.keyword?.let { deleteById(it) }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     *删除指定剧id record
     */
    @JvmStatic
    fun deleteById(id: String) {
        try {
            val db = databaseHolderLock.value
            val condition = HistoryItem2Table.idField.eq(id)
            // Builds the delete by hand on a write handle: a StatementDelete on
            // search_history_table, filtered to rows whose id column equals the given id.
            val deleteCall = DeleteCall(db.getHandle(true), true)
            val statement = StatementDelete()
            deleteCall.statement = statement
            statement.deleteFrom("search_history_table")
            deleteCall.statement.where(condition)
            deleteCall.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun loadAll(): List<HistoryItem2> {
        return try {
            val db = databaseHolderLock.value
            // Only the id and timestamp columns are requested; a failed query returns an empty
            // list, so trimHistory then deletes nothing.
            db.querySearchHistory(arrayOf(HistoryItem2Table.idField, HistoryItem2Table.timestampField))
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * 获取所有存在的ID
     * @return List<String> 所有有效的ID列表，按 timestamp 从大到小排列
     */
    @JvmStatic
    fun listIds(): ArrayList<String> = synchronized(writeLock) {
        try {
            val allItems = loadAll()
            // E.g. keyword " a " at time 5 and "b" at time 9 give [b, a]; null or blank keywords
            // are dropped.
            ArrayList(allItems.sortedByDescending { it.time }
                .mapNotNull { it.keyword?.trim() }
                .filter { it.isNotBlank() })
        } catch (e: Exception) {
            e.printStackTrace()
            arrayListOf<String>()
        }
    }

    /**
     * 保存数据
     */
    @JvmStatic
    fun saveItem(item: HistoryItem2) {
        try {
            databaseHolderLock.value.insertSearchHistory(item, arrayOf(HistoryItem2Table.idField, HistoryItem2Table.timestampField))
        } catch (e: Exception) {
            e.printStackTrace()
            // 写入失败时改用另一种写入方式重试
            try {
                databaseHolderLock.value.updateSearchHistory(item, arrayOf(HistoryItem2Table.idField, HistoryItem2Table.timestampField))
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
    }

}
