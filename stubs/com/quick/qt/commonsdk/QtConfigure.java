// Stand-in for Aliyun QuickTracking's QtConfigure (the SDK is not served here): keeps the
// collection domain, device-info provider, app key and channel it is given; nothing is sent.
package com.quick.qt.commonsdk;

import android.content.Context;

public final class QtConfigure {
    private static String domain;
    private static DefaultDeviceInfo deviceInfo;
    private static String appKey;
    private static String channel;
    private static boolean initialized;

    private QtConfigure() {
    }

    public static synchronized void setCustomDomain(String primaryDomain, String standbyDomain) {
        // The standby domain is ignored here.
        domain = primaryDomain;
    }

    public static synchronized void setDeviceInfo(DefaultDeviceInfo info) {
        deviceInfo = info;
    }

    public static synchronized void preInit(Context context, String key, String appChannel) {
        appKey = key;
        channel = appChannel;
    }

    public static synchronized void init(Context context, String key, String appChannel, int deviceType, String pushSecret) {
        appKey = key;
        channel = appChannel;
        // deviceType and pushSecret are ignored here, and no collection starts.
        initialized = true;
    }
}
