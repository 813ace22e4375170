/*
 * Maps HistoryItem2 to WCDB columns. The companion's Field objects identify the columns. bindField
 * writes an object into a statement field by field, and extractObject reads a result row back by
 * position. Both fields belong to the shared table instance, so the when blocks match only these
 * two.
 */
package historydb

import com.tencent.wcdb.core.Handle
import com.tencent.wcdb.core.PreparedStatement
import com.tencent.wcdb.orm.Field
import com.tencent.wcdb.orm.TableBinding

/**
 * WCDB table binding of [HistoryItem2] (what WCDB's code generator writes for a bound class): the
 * columns keyword (primary key) and time, and how they are bound and read.
 */
class HistoryItem2Table : TableBinding<HistoryItem2> {

    override fun allBindingFields(): List<Field<HistoryItem2>> = listOf(idField, timestampField)

    override fun bindField(obj: HistoryItem2, field: Field<HistoryItem2>, index: Int, preparedStatement: PreparedStatement) {
        // Fields other than the two columns bind nothing.
        when (field) {
            idField -> preparedStatement.bindText(obj.keyword, index)
            timestampField -> preparedStatement.bindLong(obj.time, index)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <R : HistoryItem2> extractObject(fields: Array<Field<HistoryItem2>>, preparedStatement: PreparedStatement, cls: Class<R>): R {
        val item = HistoryItem2()
        // Values are read by the field's position in the fields array, so that order must match
        // the selected columns.
        fields.forEachIndexed { index, field ->
            when (field) {
                idField -> item.keyword = preparedStatement.getText(index)
                timestampField -> item.time = preparedStatement.getLong(index)
            }
        }
        // Always builds a plain HistoryItem2, whatever subclass cls names.
        return item as R
    }

    /** Creates search_history_table when it is absent. */
    fun initTable(handle: Handle): Boolean = handle.createTable("search_history_table", this)

    companion object {
        @JvmField
        val table = HistoryItem2Table()

        // The true flag goes with keyword, the primary key, so each keyword has at most one row.
        @JvmField
        val idField = Field("keyword", table, true)

        @JvmField
        val timestampField = Field("time", table, false)
    }
}
