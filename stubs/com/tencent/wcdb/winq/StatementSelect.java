// Stand-in for WCDB's com.tencent.wcdb.winq.StatementSelect (Tencent WCDB, not loadable here):
// SELECT <columns> FROM <table>.
package com.tencent.wcdb.winq;

import com.tencent.wcdb.orm.Field;

public class StatementSelect extends Statement {
    private String columns = "*";
    private String table;

    public StatementSelect select(Field<?>... fields) {
        columns = Field.names(fields);
        return this;
    }

    public StatementSelect from(String tableName) {
        table = tableName;
        return this;
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public String getDescription() {
        // Unlike WCDB's StatementSelect, this one has no where, order or limit, so every row is
        // read.
        return "SELECT " + columns + " FROM " + table;
    }
}
