// Stand-in for Aliyun QuickTracking's QtTrackAgent (the SDK is not served here): the event is
// dropped, as the tracking service can't be reached.
package com.quick.qt.analytics;

import android.content.Context;

import java.util.Map;

public final class QtTrackAgent {
    private QtTrackAgent() {
    }

    public static void onEventObject(Context context, String eventName, Map<String, Object> params, String pageName) {
    }
}
