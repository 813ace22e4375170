/*
 * Generic callback that receives one QTABResult carrying a typed value along with its expid and
 * gid.
 */
package com.priravex.sdk.android.abtest;

public interface OnABTestResultCallBack<T> {
    void onResult(QTABResult<T> abResult);
}
