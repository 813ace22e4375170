/*
 * Callback contract that reports which property keys have changed their values.
 */
package com.priravex.sdk.android.abtest;

import org.json.JSONArray;

public interface IQTABTestPropertyChanged {
    /**
     * 当属性变化了。回调
     *
     * @param changedKeys 变化的key
     */
    void onPropertyChanged(JSONArray changedKeys);
}
