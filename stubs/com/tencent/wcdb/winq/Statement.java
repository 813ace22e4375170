// Stand-in for WCDB's com.tencent.wcdb.winq.Statement (Tencent WCDB, not loadable here): the base of
// the statements built in code; here each one renders itself as SQLite SQL with '?' parameters and
// keeps the values bound to them.
package com.tencent.wcdb.winq;

import java.util.ArrayList;
import java.util.List;

public abstract class Statement {
    protected final List<Object> arguments = new ArrayList<>();

    /** The statement's SQL text. */
    public abstract String getDescription();

    /** Values for the statement's own '?' parameters (a where clause's), in order. */
    public List<Object> getArguments() {
        return arguments;
    }

    /** True for a statement that reads rows. */
    public boolean isQuery() {
        return false;
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
