// Stand-in for Aliyun EMAS APM's LoggerLevel (the SDK class is not held): log levels with their
// android.util.Log priority.
package com.aliyun.emas.apm.logger;

public enum LoggerLevel {
    VERBOSE(2), DEBUG(3), INFO(4), WARN(5), ERROR(6);

    private final int level;

    LoggerLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
