// Stand-in for WCDB's com.tencent.wcdb.winq.StatementInsert (Tencent WCDB, not loadable here):
// INSERT [OR REPLACE] INTO <table>(<columns>) VALUES(?, ...).
package com.tencent.wcdb.winq;

import com.tencent.wcdb.orm.Field;

public class StatementInsert extends Statement {
    private String table;
    private boolean replace;
    private String columns = "";
    private int parameterCount;

    public StatementInsert insertInto(String tableName) {
        table = tableName;
        return this;
    }

    public StatementInsert orReplace() {
        replace = true;
        return this;
    }

    public StatementInsert columns(Field<?>... fields) {
        columns = Field.names(fields);
        return this;
    }

    public StatementInsert valuesWithBindParameters(int count) {
        parameterCount = count;
        return this;
    }

    @Override
    public String getDescription() {
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < parameterCount; i++) {
            values.append(i == 0 ? "?" : ", ?");
        }
        return "INSERT " + (replace ? "OR REPLACE " : "") + "INTO " + table + "(" + columns + ") VALUES(" + values + ")";
    }
}
