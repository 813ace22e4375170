/*
 * Holds the process-wide store. initialize installs a SharedPreferences-backed store. Until then,
 * getStore hands out a new no-op store on each call, so values written before initialization are
 * lost.
 */
package com.priravex.sdk.android.abtest.store;

import android.content.Context;

/**
 * 存储提供者
 */
public class StoreProvider {

    public static volatile KeyValueStore instance = null;

    /**
     * Each call replaces the previously installed store.
     */
    public static synchronized void initialize(Context context) {
        instance = new SharedPrefsKeyValueStore(context);
    }

    /**
     * 获取KeyValueStore，未初始化时返回空实现
     */
    public static KeyValueStore getStore() {
        if (instance == null) {
            synchronized (StoreProvider.class) {
                if (instance == null) {
                    return new NoOpKeyValueStore();
                } else {
                    return instance;
                }
            }
        }
        return instance;
    }

}
