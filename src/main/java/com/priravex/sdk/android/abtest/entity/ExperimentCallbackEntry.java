/*
 * Holds a result callback together with an experiment key and that key's default value. The fields
 * are public and final, and the getters return them unchanged.
 */
package com.priravex.sdk.android.abtest.entity;

import com.priravex.sdk.android.abtest.OnABTestResultCallBack;

/**
 * 回调列表Entry
 */
public class ExperimentCallbackEntry {
    /**
     * 回调
     */
    public final OnABTestResultCallBack<?> callback;
    /**
     * 实验key
     */
    public final String key;
    /**
     * 实验默认值
     */
    public final Object value;

    /**
     * No argument is checked, so any of the three may be null.
     */
    public ExperimentCallbackEntry(OnABTestResultCallBack<?> callback, String key, Object value) {
        this.callback = callback;
        this.key = key;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public OnABTestResultCallBack<?> getCallback() {
        return callback;
    }
}
