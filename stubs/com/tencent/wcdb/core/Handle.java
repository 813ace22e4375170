// Stand-in for WCDB's com.tencent.wcdb.core.Handle (Tencent WCDB, not loadable here): one connection
// of a Database, over Android's SQLite; it prepares statements, runs transactions and creates tables,
// and records the last error under its id (cppObj).
package com.tencent.wcdb.core;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.wcdb.base.CppObject;
import com.tencent.wcdb.base.WCDBException;
import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.orm.TableBinding;
import com.tencent.wcdb.winq.Statement;

public class Handle extends CppObject {
    private final Database database;
    private final boolean writeHint;
    private boolean valid = true;

    public Handle(Database database, boolean writeHint) {
        this.database = database;
        this.writeHint = writeHint;
    }

    SQLiteDatabase sqlite() {
        if (!valid) {
            throw new WCDBException("handle used after invalidate()", null);
        }
        return database.sqlite();
    }

    public Database getDatabase() {
        return database;
    }

    public PreparedStatement prepare(Statement statement) {
        return new PreparedStatement(this, statement);
    }

    /** Gives the connection back; the handle can't be used after this. */
    public void invalidate() {
        valid = false;
    }

    public long getCppHandle() {
        return cppObj;
    }

    /** Runs the work in a transaction; false (and the error recorded) when it fails or returns false. */
    public boolean runTransaction(long cppHandle, Transaction transaction) {
        SQLiteDatabase db = sqlite();
        db.beginTransaction();
        try {
            boolean commit = transaction.insideTransaction(this);
            if (commit) {
                db.setTransactionSuccessful();
            } else {
                lastError = "transaction rolled back";
            }
            return commit;
        } catch (RuntimeException e) {
            lastError = e.getMessage();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** The id under which the handle's last error can be read (WCDBException.createException). */
    public static long getError(long cppHandle) {
        // Here the error id is the handle's own id, so only the handle's last message is found; in
        // WCDB this reads a native error object.
        return cppHandle;
    }

    /** CREATE TABLE IF NOT EXISTS with the binding's columns; false (error recorded) on failure. */
    public <T> boolean createTable(String tableName, TableBinding<T> binding) {
        // Columns are written with their names and PRIMARY KEY only, without the types and other
        // constraints that WCDB's generated binding declares.
        StringBuilder columns = new StringBuilder();
        for (Field<T> field : binding.allBindingFields()) {
            columns.append(columns.length() == 0 ? "" : ", ").append(field.getName());
            if (field.isPrimary()) {
                columns.append(" PRIMARY KEY");
            }
        }
        try {
            sqlite().execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(" + columns + ")");
            return true;
        } catch (SQLException e) {
            lastError = e.getMessage();
            return false;
        }
    }

    void recordError(String message) {
        lastError = message;
    }
}
