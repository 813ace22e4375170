// Stand-in for the Aliyun network monitor SDK's NetworkMonitorManager (the SDK is not served
// here): it monitors nothing; the loggers it is given hear that it started.
package com.alibaba.sdk.android.networkmonitor;

import com.alibaba.sdk.android.networkmonitor.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NetworkMonitorManager {
    private static final NetworkMonitorManager instance = new NetworkMonitorManager();
    private final List<Logger> loggers = new CopyOnWriteArrayList<>();

    private NetworkMonitorManager() {
    }

    public static NetworkMonitorManager getInstance() {
        return instance;
    }

    public void addLogger(Logger logger) {
        loggers.add(logger);
        logger.logi("NetworkMonitor", "logger added");
    }
}
