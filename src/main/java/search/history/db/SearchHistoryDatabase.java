package search.history.db;

import insertion.InsertTransaction;
import insertion.TransactionCallback;

import com.tencent.wcdb.base.CppObject;
import com.tencent.wcdb.base.WCDBException;
import com.tencent.wcdb.core.Handle;
import com.tencent.wcdb.core.PreparedStatement;
import com.tencent.wcdb.winq.StatementInsert;
import com.tencent.wcdb.winq.StatementSelect;
import com.tencent.wcdb.winq.StatementUpdate;

import fields.SearchHistoryItem;

import history.HistoryItem2;
import history.HistoryItemBinder;

import java.util.ArrayList;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public abstract class SearchHistoryDatabase extends CppObject {

    /**
     * Reads all rows of search_history_table for the given columns; columnArray must be non-empty
     * because element 0 is read.
     */
    @NotNull
    public final ArrayList<HistoryItem2> querySearchHistory(@NotNull SearchHistoryItem[] columnArray) throws WCDBException {
        Handle handle = getHandle(false);
        boolean releaseHandle = needsTransaction();
        StatementSelect select = new StatementSelect();
        select.m(columnArray);
        select.l("search_history_table");
        PreparedStatement preparedStatement = null;
        HistoryItemBinder binder = columnArray[0].b;
        ArrayList<HistoryItem2> list;
        try {
            preparedStatement = handle.p(select);
            list = preparedStatement.l(columnArray, HistoryItem2.class);
        } catch (Throwable th) {
            // The statement and the handle are released on failure just as on success, then the
            // original error is rethrown.
            if (preparedStatement != null) {
                preparedStatement.k();
            }
            // The handle is released only when needsTransaction reported that this call owns it.
            if (releaseHandle) {
                handle.o();
            }
            throw th;
        }
        preparedStatement.k();
        if (releaseHandle) {
            handle.o();
        }
        return list;
    }

    /**
     * Writes one history row; a singleton value set means the single-row path is always the one
     * taken here.
     */
    public final void insertSearchHistory(HistoryItem2 historyItem2, @NotNull SearchHistoryItem[] columnArray) throws WCDBException {
        Handle handle = getHandle(true);
        boolean releaseHandle = needsTransaction();
        InsertTransaction insert = new InsertTransaction<>(handle, releaseHandle);
        insert.bound = false;
        WCDBException error = null;
        insert.fields = null;
        insert.values = null;
        StatementInsert statement = new StatementInsert();
        insert.statement = statement;
        insert.bound = true;
        statement.n();
        ((StatementInsert) insert.statement).m();
        insert.values = Collections.singleton(historyItem2);
        insert.fields = columnArray;
        StatementInsert insertStatement = (StatementInsert) insert.statement;
        insertStatement.l(columnArray);
        insertStatement.o(columnArray.length);
        // With an empty value set nothing is executed and the handle is never released.
        if (insert.values.size() != 0) {
            try {
                // several rows are written inside one transaction
                if (insert.values.size() > 1) {
                    TransactionCallback callback = new TransactionCallback(insert);
                    // On failure the handle's last error is turned into a WCDBException and
                    // thrown.
                    if (!handle.runTransaction(handle.n(), callback)) {
                        error = WCDBException.a(Handle.getError(handle.a));
                    }
                    if (error != null) {
                        throw error;
                    }
                } else {
                    insert.execute();
                }
            } catch (Throwable th) {
                // The failure path releases through the insert's own flag, which was set from the
                // same releaseHandle.
                if (insert.releaseHandle) {
                    insert.handle.o();
                }
                throw th;
            }
            if (releaseHandle) {
                handle.o();
            }
        }
    }

    /**
     * Binds every column of columnArray into the update in order, using the binder of the first
     * column.
     */
    public final void updateSearchHistory(HistoryItem2 historyItem2, @NotNull SearchHistoryItem[] columnArray) throws WCDBException {
        Handle handle = getHandle(true);
        boolean releaseHandle = needsTransaction();
        StatementUpdate update = new StatementUpdate();
        update.m();
        update.l(columnArray);
        PreparedStatement preparedStatement = null;
        HistoryItemBinder writer = columnArray[0].b;
        try {
            preparedStatement = handle.p(update);
            // Statement parameters are numbered from 1, so the first column binds to index 1.
            int index = 1;
            for (SearchHistoryItem searchHistoryItem : columnArray) {
                writer.bind(historyItem2, searchHistoryItem, index, preparedStatement);
                index++;
            }
            preparedStatement.n();
        } catch (Throwable th) {
            if (preparedStatement != null) {
                preparedStatement.k();
            }
            if (releaseHandle) {
                handle.o();
            }
            throw th;
        }
        preparedStatement.k();
        if (releaseHandle) {
            handle.o();
        }
    }

    /**
     * The write flag selects a handle able to write; query passes false and insert and update pass
     * true.
     */
    public abstract Handle getHandle(boolean write);

    public abstract boolean needsTransaction();
}
