// Stand-in for the Aliyun network monitor SDK's Logger callback (the SDK is not served here).
package com.alibaba.sdk.android.networkmonitor.utils;

public interface Logger {
    void logd(String tag, String msg);

    void logi(String tag, String msg);

    void logw(String tag, String msg);
}
