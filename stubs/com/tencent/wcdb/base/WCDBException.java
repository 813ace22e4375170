// Stand-in for WCDB's com.tencent.wcdb.base.WCDBException (Tencent WCDB, not loadable here): the
// error a database call throws, made from the error a handle recorded.
package com.tencent.wcdb.base;

public class WCDBException extends RuntimeException {
    public WCDBException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The error recorded under the given error id (see Handle.getError). */
    public static WCDBException createException(long cppError) {
        String message = CppObject.errorOf(cppError);
        return new WCDBException(message == null ? "unknown database error" : message, null);
    }
}
