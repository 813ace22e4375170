// Stand-in for WCDB's com.tencent.wcdb.winq.StatementUpdate (Tencent WCDB, not loadable here):
// UPDATE <table> SET <column> = ?, ...
package com.tencent.wcdb.winq;

import com.tencent.wcdb.orm.Field;

public class StatementUpdate extends Statement {
    private String table;
    private final StringBuilder assignments = new StringBuilder();

    public StatementUpdate update(String tableName) {
        table = tableName;
        return this;
    }

    public StatementUpdate setColumnsToBindParameters(Field<?>... fields) {
        for (Field<?> field : fields) {
            assignments.append(assignments.length() == 0 ? "" : ", ").append(field.getName()).append(" = ?");
        }
        return this;
    }

    @Override
    public String getDescription() {
        // Unlike WCDB's StatementUpdate, this one has no where clause, so the SQL sets every row.
        return "UPDATE " + table + " SET " + assignments;
    }
}
