/*
 * Wraps one private SharedPreferences file in a singleton. init must run before saveString or
 * getString, because both use prefs directly.
 */
package com.priravex.sdk.android.abtest.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences管理类
 */
public final class SharedPrefsManager {

    public static SharedPrefsManager instance;
    public SharedPreferences prefs;

    /**
     * Once prefs is set, later calls are ignored, so the first Context wins. The application
     * context is used, so no Activity reference is kept.
     */
    public void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("abTestSharedPreferences", Context.MODE_PRIVATE);
        }
    }

    public void putString2(String key, String value) {
        // This method always writes asynchronously through apply.
        saveString(key, value, false);
    }

    public SharedPrefsManager() {

    }

    public static SharedPrefsManager getInstance() {
        if (instance == null) {
            synchronized (SharedPrefsManager.class) {
                if (instance == null) {
                    instance = new SharedPrefsManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存String值
     *
     * @param isSync 为true时同步提交，否则异步提交
     */
    public void saveString(String key, String value, boolean isSync) {
        // commit blocks until the write finishes. apply queues the write and returns at once, and
        // the new value is visible in memory right away.
        if (isSync) {
            prefs.edit().putString(key, value).commit();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    /**
     * 获取String值
     */
    public String getString(String key, String defV) {
        return prefs.getString(key, defV);
    }

}
