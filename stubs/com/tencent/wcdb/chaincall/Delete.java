// Stand-in for WCDB's com.tencent.wcdb.chaincall.Delete (Tencent WCDB, not loadable here): a chained
// delete on a handle; execute() runs the statement and, when asked to, invalidates the handle.
package com.tencent.wcdb.chaincall;

import com.tencent.wcdb.core.Handle;
import com.tencent.wcdb.core.PreparedStatement;
import com.tencent.wcdb.winq.StatementDelete;

public class Delete {
    public Handle handle;
    public boolean releaseHandle;
    public StatementDelete statement;

    public Delete(Handle handle, boolean releaseHandle) {
        this.handle = handle;
        this.releaseHandle = releaseHandle;
    }

    public void execute() {
        PreparedStatement preparedStatement = handle.prepare(statement);
        try {
            preparedStatement.step();
        } finally {
            preparedStatement.finalizeStatement();
            if (releaseHandle) {
                handle.invalidate();
            }
        }
    }
}
