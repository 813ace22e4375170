// Stand-in for ByteDance DataRangers AppLog (the SDK is not served here): events are kept in
// memory instead of being sent, and there is no remote A/B config, so every A/B read gives its
// default.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class AppLog {
    private static final List<IDataObserver> observers = new ArrayList<>();
    private static final List<String> events = new ArrayList<>();
    private static String userUniqueId;

    private AppLog() {
    }

    public static void init(Context context, InitConfig config) {
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void pullAbTestConfigs() {
    }

    public static <T> T getAbConfig(String key, T defaultValue) {
        return defaultValue;
    }

    public static JSONObject getAllAbTestConfigs() {
        return new JSONObject();
    }

    public static synchronized void addDataObserver(IDataObserver observer) {
        observers.add(observer);
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        events.add(event);
    }
}
