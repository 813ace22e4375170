/*
 * Generic holder pairing a value with expid and gid strings; all three fields are public and
 * non-final, so callers may reassign them.
 */
package com.priravex.sdk.android.abtest;

public class QTABResult<T> {
    public String expid;
    public String gid;
    public T value;

    public QTABResult(T value, String expid, String gid) {
        this.value = value;
        this.expid = expid;
        this.gid = gid;
    }

    @Override
    public String toString() {
        // Quotes expid and gid but not value, so a null gid prints as QTABResult{value=3,
        // expid='e1', gid='null'}.
        return "QTABResult{" +
                "value=" + value +
                ", expid='" + expid + '\'' +
                ", gid='" + gid + '\'' +
                '}';
    }
}
