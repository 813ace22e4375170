// Stand-in for WCDB's com.tencent.wcdb.core.Database (Tencent WCDB, whose native library can't be
// loaded here), over Android's SQLite. The project's search.history.db.SearchHistoryDatabase holds the
// query/insert/update calls this class offers for search_history_table (WCDB's ORM operations as the
// app build left them), so the stand-in extends it and gives it the handles it asks for.
package com.tencent.wcdb.core;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import search.history.db.SearchHistoryDatabase;

public class Database extends SearchHistoryDatabase {
    private final String path;
    private SQLiteDatabase sqlite;

    public Database(String path) {
        this.path = path;
    }

    /** The file, opened (and created, with the folders on its path) on first use. */
    synchronized SQLiteDatabase sqlite() {
        if (sqlite == null || !sqlite.isOpen()) {
            File parent = new File(path).getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            sqlite = SQLiteDatabase.openOrCreateDatabase(path, null);
        }
        return sqlite;
    }

    public String getPath() {
        return path;
    }

    @Override
    public Handle getHandle(boolean writeHint) {
        // Every call makes a new handle that is never pooled; in WCDB a handle is drawn from the
        // database's pool, and invalidate gives it back.
        return new Handle(this, writeHint);
    }

    /** Each call gets its own handle, which the caller invalidates when done. */
    @Override
    public boolean needsTransaction() {
        return true;
    }

    public void close() {
        synchronized (this) {
            if (sqlite != null) {
                sqlite.close();
                sqlite = null;
            }
        }
    }
}
