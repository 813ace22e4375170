// Stand-in for Aliyun QuickTracking's QtTrackAgent (the SDK is not served here): the tracking
// service can't be reached, so each event is kept in memory (readable with getEvents) instead of
// being sent.
package com.quick.qt.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class QtTrackAgent {
    private static final List<String> names = new ArrayList<>();
    private static final List<Map<String, Object>> params = new ArrayList<>();

    private QtTrackAgent() {
    }

    public static synchronized void onEventObject(Context context, String eventName, Map<String, Object> eventParams, String pageName) {
        // The context and page name are ignored here.
        names.add(eventName);
        params.add(eventParams == null ? null : new LinkedHashMap<>(eventParams));
    }

    /** The params of each event of this name received so far, oldest first. */
    public static synchronized List<Map<String, Object>> getEvents(String eventName) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(eventName)) found.add(params.get(i));
        }
        return found;
    }
}
