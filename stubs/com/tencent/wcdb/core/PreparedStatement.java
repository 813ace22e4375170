// Stand-in for WCDB's com.tencent.wcdb.core.PreparedStatement (Tencent WCDB, not loadable here): a
// statement prepared on a handle, over Android's SQLite: values are bound by 1-based index, step()
// runs a writing statement, getAllObjects() reads every row of a query through the fields' binding.
package com.tencent.wcdb.core;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.tencent.wcdb.base.CppObject;
import com.tencent.wcdb.base.WCDBException;
import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.winq.Statement;

import java.util.ArrayList;
import java.util.List;

public class PreparedStatement extends CppObject {
    private final Handle handle;
    private final Statement statement;
    private SQLiteStatement compiled;
    private Cursor cursor;
    private int boundCount;

    PreparedStatement(Handle handle, Statement statement) {
        this.handle = handle;
        this.statement = statement;
        if (!statement.isQuery()) {
            try {
                compiled = handle.sqlite().compileStatement(statement.getDescription());
            } catch (SQLException e) {
                throw fail(e);
            }
        }
    }

    private WCDBException fail(RuntimeException e) {
        handle.recordError(e.getMessage());
        return new WCDBException(e.getMessage(), e);
    }

    public void bindText(String value, int index) {
        if (value == null) {
            bindNull(index);
            return;
        }
        compiled.bindString(index, value);
        boundCount = Math.max(boundCount, index);
    }

    public void bindLong(long value, int index) {
        compiled.bindLong(index, value);
        boundCount = Math.max(boundCount, index);
    }

    public void bindNull(int index) {
        compiled.bindNull(index);
        boundCount = Math.max(boundCount, index);
    }

    /** Runs the writing statement once with the values bound so far (and the statement's own). */
    public void step() {
        List<Object> arguments = statement.getArguments();
        // Unlike WCDB's step, this binds the statement's own where values itself and places them
        // after the highest index bound so far: an update that binds columns 1 and 2 puts its one
        // where value at 3.
        for (int i = 0; i < arguments.size(); i++) {
            Object value = arguments.get(i);
            if (value == null) {
                compiled.bindNull(boundCount + i + 1);
            } else {
                compiled.bindString(boundCount + i + 1, value.toString());
            }
        }
        try {
            compiled.execute();
        } catch (SQLException e) {
            throw fail(e);
        }
    }

    /** Every row of the query, each read into an object by the first field's binding. */
    public <T, R extends T> ArrayList<R> getAllObjects(Field<T>[] fields, Class<R> cls) {
        ArrayList<R> objects = new ArrayList<>();
        List<Object> arguments = statement.getArguments();
        String[] args = new String[arguments.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(arguments.get(i));
        }
        try {
            cursor = handle.sqlite().rawQuery(statement.getDescription(), args);
            while (cursor.moveToNext()) {
                objects.add(fields[0].getTableBinding().extractObject(fields, this, cls));
            }
        } catch (SQLException e) {
            throw fail(e);
        }
        return objects;
    }

    /** Column of the current row, by 0-based index. */
    public String getText(int index) {
        return cursor.getString(index);
    }

    public long getLong(int index) {
        return cursor.getLong(index);
    }

    public void finalizeStatement() {
        if (compiled != null) {
            compiled.close();
            compiled = null;
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }
}
