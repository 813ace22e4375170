/*
 * Defines the string key-value contract, so that real and no-op persistence can be swapped.
 */
package com.priravex.sdk.android.abtest.store;

/**
 * 统一key-value存储
 */
public interface KeyValueStore {

    String getString(String key, String defValue);

    void putString(String key, String value);
}
