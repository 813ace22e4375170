// Stand-in for WCDB's com.tencent.wcdb.base.CppObject (Tencent WCDB, whose native library can't be
// loaded here): the base of the objects that in WCDB wrap a native one. Here cppObj is only an id
// under which the object is registered, so that an error can be looked up by it.
package com.tencent.wcdb.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CppObject {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    static final Map<Long, CppObject> OBJECTS = new ConcurrentHashMap<>();

    public long cppObj;

    public CppObject() {
        cppObj = NEXT_ID.getAndIncrement();
        OBJECTS.put(cppObj, this);
    }

    /** The last error message recorded on this object, or null. */
    protected String lastError;

    static String errorOf(long cppObj) {
        CppObject object = OBJECTS.get(cppObj);
        return object == null ? null : object.lastError;
    }
}
