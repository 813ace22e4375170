// Stand-in for Aliyun EMAS TLog's TLogInitializer (the SDK is not served here): keeps the debug
// switch it is given.
package com.taobao.tao.log;

public final class TLogInitializer {
    private static final TLogInitializer instance = new TLogInitializer();
    private volatile boolean debugMode;

    private TLogInitializer() {
    }

    public static TLogInitializer getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        // Only stored; no logging changes here.
        this.debugMode = debugMode;
    }
}
