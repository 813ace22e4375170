// Stand-in for Tencent MMKV (com.tencent:mmkv, not served here; its native mmap store can't run):
// the same public calls, storing each MMKV instance in its own SharedPreferences file.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static Context context;
    private static String rootDir;
    private static MMKVHandler handler;

    private final String mmapID;
    private final String cryptKey;
    private final SharedPreferences prefs;

    private MMKV(String mmapID, String cryptKey) {
        this.mmapID = mmapID;
        this.cryptKey = cryptKey;
        // Each id gets its own SharedPreferences file, so nothing is written under rootDir, and
        // cryptKey encrypts nothing here.
        this.prefs = context.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE);
    }

    public static String initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        rootDir = context.getFilesDir().getAbsolutePath() + "/mmkv";
        return rootDir;
    }

    public static String getRootDir() {
        return rootDir;
    }

    public static void registerHandler(MMKVHandler h) {
        handler = h;
    }

    private static void checkInitialized() {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default", SINGLE_PROCESS_MODE, null);
    }

    public static MMKV mmkvWithID(String mmapID) {
        return mmkvWithID(mmapID, SINGLE_PROCESS_MODE, null);
    }

    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        checkInitialized();
        // The mode is ignored here, so MULTI_PROCESS_MODE gives no sync across processes.
        return new MMKV(mmapID, cryptKey);
    }

    public String mmapID() { return mmapID; }
    public String cryptKey() { return cryptKey; }
    /** No shared memory behind this stand-in: no descriptors. */
    public int ashmemFD() { return -1; }
    public int ashmemMetaFD() { return -1; }

    public boolean containsKey(String key) { return prefs.contains(key); }
    public void removeValueForKey(String key) { prefs.edit().remove(key).commit(); }
    public void clearAll() { prefs.edit().clear().commit(); }

    public boolean encode(String key, int value) { return prefs.edit().putInt(key, value).commit(); }
    public boolean encode(String key, long value) { return prefs.edit().putLong(key, value).commit(); }
    public boolean encode(String key, double value) {
        return prefs.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }
    public boolean encode(String key, boolean value) { return prefs.edit().putBoolean(key, value).commit(); }
    public boolean encode(String key, String value) { return prefs.edit().putString(key, value).commit(); }

    public int decodeInt(String key, int defaultValue) { return prefs.getInt(key, defaultValue); }
    public long decodeLong(String key, long defaultValue) { return prefs.getLong(key, defaultValue); }
    public double decodeDouble(String key, double defaultValue) {
        return prefs.contains(key) ? Double.longBitsToDouble(prefs.getLong(key, 0L)) : defaultValue;
    }
    public boolean decodeBool(String key, boolean defaultValue) { return prefs.getBoolean(key, defaultValue); }
    public String decodeString(String key, String defaultValue) { return prefs.getString(key, defaultValue); }
}
