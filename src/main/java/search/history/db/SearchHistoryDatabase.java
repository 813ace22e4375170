/*
 * Reads and writes rows of search_history_table through WCDB, mapping rows to HistoryItem2 via the
 * given field arrays. Each operation takes a handle from getHandle, with false for the query and
 * true for insert and update, runs one statement and finalizes what it prepared. When
 * needsTransaction returns true the handle is invalidated after the operation, on success and on
 * failure alike, so that flag decides whether each call releases its handle.
 */
package search.history.db;

import com.tencent.wcdb.chaincall.Insert;

import com.tencent.wcdb.base.CppObject;
import com.tencent.wcdb.base.WCDBException;
import com.tencent.wcdb.core.Handle;
import com.tencent.wcdb.core.PreparedStatement;
import com.tencent.wcdb.core.Transaction;
import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.orm.TableBinding;
import com.tencent.wcdb.winq.StatementInsert;
import com.tencent.wcdb.winq.StatementSelect;
import com.tencent.wcdb.winq.StatementUpdate;

import historydb.HistoryItem2;

import java.util.ArrayList;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public abstract class SearchHistoryDatabase extends CppObject {

    @NotNull
    public final ArrayList<HistoryItem2> querySearchHistory(@NotNull Field<HistoryItem2>[] columnArray) throws WCDBException {
        Handle handle = getHandle(false);
        boolean releaseHandle = needsTransaction();
        StatementSelect select = new StatementSelect();
        select.select(columnArray);
        select.from("search_history_table");
        PreparedStatement preparedStatement = null;
        TableBinding<HistoryItem2> binder = columnArray[0].getTableBinding();
        ArrayList<HistoryItem2> list;
        try {
            preparedStatement = handle.prepare(select);
            list = preparedStatement.getAllObjects(columnArray, HistoryItem2.class);
        } catch (Throwable th) {
            if (preparedStatement != null) {
                preparedStatement.finalizeStatement();
            }
            if (releaseHandle) {
                handle.invalidate();
            }
            throw th;
        }
        preparedStatement.finalizeStatement();
        if (releaseHandle) {
            handle.invalidate();
        }
        return list;
    }

    public final void insertSearchHistory(HistoryItem2 historyItem2, @NotNull Field<HistoryItem2>[] columnArray) throws WCDBException {
        Handle handle = getHandle(true);
        boolean releaseHandle = needsTransaction();
        Insert<HistoryItem2> insert = new Insert<>(handle, releaseHandle);
        insert.bound = false;
        WCDBException error = null;
        insert.fields = null;
        insert.values = null;
        StatementInsert statement = new StatementInsert();
        insert.statement = statement;
        insert.bound = true;
        statement.insertInto("search_history_table");
        ((StatementInsert) insert.statement).orReplace();
        insert.values = Collections.singleton(historyItem2);
        insert.fields = columnArray;
        StatementInsert insertStatement = (StatementInsert) insert.statement;
        insertStatement.columns(columnArray);
        // One bind placeholder per field, in the same order as the column list, so three fields
        // give three placeholders.
        insertStatement.valuesWithBindParameters(columnArray.length);
        if (insert.values.size() != 0) {
            try {
                // several rows are written inside one transaction
                if (insert.values.size() > 1) {
                    Transaction callback = h -> { insert.execute(); return true; };
                    if (!handle.runTransaction(handle.getCppHandle(), callback)) {
                        error = WCDBException.createException(Handle.getError(handle.cppObj));
                    }
                    if (error != null) {
                        throw error;
                    }
                } else {
                    // A single row runs execute directly, without a surrounding transaction.
                    insert.execute();
                }
            } catch (Throwable th) {
                // Cleanup on failure uses the Insert object's own flag and handle before
                // rethrowing.
                if (insert.releaseHandle) {
                    insert.handle.invalidate();
                }
                throw th;
            }
            if (releaseHandle) {
                handle.invalidate();
            }
        }
    }

    public final void updateSearchHistory(HistoryItem2 historyItem2, @NotNull Field<HistoryItem2>[] columnArray) throws WCDBException {
        Handle handle = getHandle(true);
        boolean releaseHandle = needsTransaction();
        StatementUpdate update = new StatementUpdate();
        update.update("search_history_table");
        update.setColumnsToBindParameters(columnArray);
        PreparedStatement preparedStatement = null;
        TableBinding<HistoryItem2> writer = columnArray[0].getTableBinding();
        try {
            preparedStatement = handle.prepare(update);
            // SQLite bind indexes start at 1, so with fields a and b, a binds at index 1 and b at
            // index 2.
            int index = 1;
            for (Field<HistoryItem2> searchHistoryItem : columnArray) {
                writer.bindField(historyItem2, searchHistoryItem, index, preparedStatement);
                index++;
            }
            // The update runs with a single step call and returns no rows.
            preparedStatement.step();
        } catch (Throwable th) {
            if (preparedStatement != null) {
                preparedStatement.finalizeStatement();
            }
            if (releaseHandle) {
                handle.invalidate();
            }
            throw th;
        }
        preparedStatement.finalizeStatement();
        if (releaseHandle) {
            handle.invalidate();
        }
    }

    public abstract Handle getHandle(boolean write);

    public abstract boolean needsTransaction();
}
