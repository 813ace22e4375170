// Stand-in for WCDB's com.tencent.wcdb.chaincall.Insert (Tencent WCDB, not loadable here): a chained
// insert of objects on a handle. The caller fills the statement, the fields and the values;
// execute() binds each value's fields in order and runs the statement once per value.
package com.tencent.wcdb.chaincall;

import com.tencent.wcdb.core.Handle;
import com.tencent.wcdb.core.PreparedStatement;
import com.tencent.wcdb.orm.Field;
import com.tencent.wcdb.winq.Statement;

import java.util.Collection;

public class Insert<T> {
    public Handle handle;
    /** Whether the handle is to be invalidated by the owner of this call when it is done. */
    public boolean releaseHandle;
    public boolean bound;
    public Field<T>[] fields;
    public Collection<T> values;
    public Statement statement;

    public Insert(Handle handle, boolean releaseHandle) {
        this.handle = handle;
        this.releaseHandle = releaseHandle;
    }

    public void execute() {
        PreparedStatement preparedStatement = handle.prepare(statement);
        try {
            for (T value : values) {
                int index = 1;
                for (Field<T> field : fields) {
                    field.getTableBinding().bindField(value, field, index, preparedStatement);
                    index++;
                }
                preparedStatement.step();
            }
        } finally {
            preparedStatement.finalizeStatement();
        }
    }
}
