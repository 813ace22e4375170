/*
 * Serves as the store used before initialization. Writes are dropped, and every read returns an
 * empty string, ignoring defValue.
 */
package com.priravex.sdk.android.abtest.store;

/**
 * 空实现
 */
public class NoOpKeyValueStore implements KeyValueStore {

    @Override
    public String getString(String key, String defValue) {
        return "";
    }

    @Override
    public void putString(String key, String value) {

    }
}
