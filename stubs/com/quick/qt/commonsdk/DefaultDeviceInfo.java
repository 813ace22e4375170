// Stand-in for Aliyun QuickTracking's DefaultDeviceInfo (the SDK is not served here): the device
// identifiers the SDK would read; an app overrides them to choose what is sent. The stand-in reads
// none and answers null.
package com.quick.qt.commonsdk;

import android.content.Context;

public class DefaultDeviceInfo {
    public String getGaid(Context context) {
        return null;
    }

    public String getImei(Context context) {
        return null;
    }

    public String getSerial() {
        return null;
    }

    public String getImsi(Context context) {
        return null;
    }

    public String getMCCMNC(Context context) {
        return null;
    }

    public String getWifiMac(Context context) {
        return null;
    }

    public String getAndroidID(Context context) {
        return null;
    }

    public String getOaid(Context context) {
        return null;
    }
}
