// Stand-in for WCDB's com.tencent.wcdb.winq.StatementDelete (Tencent WCDB, not loadable here):
// DELETE FROM <table> [WHERE <condition>].
package com.tencent.wcdb.winq;

public class StatementDelete extends Statement {
    private String table;
    private String condition;

    public StatementDelete deleteFrom(String tableName) {
        table = tableName;
        return this;
    }

    public StatementDelete where(Expression expression) {
        condition = expression.getDescription();
        arguments.clear();
        arguments.addAll(expression.getArguments());
        return this;
    }

    @Override
    public String getDescription() {
        return "DELETE FROM " + table + (condition == null ? "" : " WHERE " + condition);
    }
}
