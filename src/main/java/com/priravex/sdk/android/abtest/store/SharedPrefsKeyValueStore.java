/*
 * Implements the store on top of the shared SharedPrefsManager singleton. Constructing it
 * initializes that singleton's preferences, which must happen before any read or write.
 */
package com.priravex.sdk.android.abtest.store;

import android.content.Context;

import com.priravex.sdk.android.abtest.util.SharedPrefsManager;

/**
 * SharedPreferences 持久层
 */
public class SharedPrefsKeyValueStore implements KeyValueStore {

    public SharedPrefsKeyValueStore(Context context){
        SharedPrefsManager.getInstance().init(context);
    }
    @Override
    public String getString(String key, String defValue) {
        return SharedPrefsManager.getInstance().getString(key,defValue);
    }

    @Override
    public void putString(String key, String value) {
        // The write goes through apply, so it is asynchronous and may not be on disk when this
        // returns.
        SharedPrefsManager.getInstance().putString2(key,value);
    }
}
