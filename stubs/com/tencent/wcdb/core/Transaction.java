// Stand-in for WCDB's com.tencent.wcdb.core.Transaction (Tencent WCDB, not loadable here): work run
// inside a transaction; returning true commits it.
package com.tencent.wcdb.core;

import com.tencent.wcdb.base.WCDBException;

public interface Transaction {
    boolean insideTransaction(Handle handle) throws WCDBException;
}
