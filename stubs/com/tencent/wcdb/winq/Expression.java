// Stand-in for WCDB's com.tencent.wcdb.winq.Expression (Tencent WCDB, not loadable here): a condition
// made from a column, kept as SQL with '?' parameters and their values.
package com.tencent.wcdb.winq;

import java.util.Arrays;
import java.util.List;

public class Expression {
    private final String sql;
    private final List<Object> arguments;

    public Expression(String sql, Object... arguments) {
        this.sql = sql;
        this.arguments = Arrays.asList(arguments);
    }

    public String getDescription() {
        return sql;
    }

    public List<Object> getArguments() {
        return arguments;
    }
}
