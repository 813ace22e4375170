// Stand-in for ByteDance DataRangers AppLog (the SDK is not served here): events are kept in
// memory (readable with getEvents) instead of being sent; the A/B config is the one last given to
// receiveAbConfig (what the A/B service would answer), kept and read back as the SDK does ({"key": {"val": ...}}).
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class AppLog {
    private static final List<IDataObserver> observers = new ArrayList<>();
    private static final List<String> events = new ArrayList<>();
    private static final List<JSONObject> eventParams = new ArrayList<>();
    private static String userUniqueId;
    private static JSONObject abConfig = new JSONObject();
    private static String externalAbVersion;
    private static String ssid;

    private AppLog() {
    }

    /**
     * Ignores the context and config and makes the ssid locally, whereas the SDK's init sets up
     * the app from the config and gets its ids from its server.
     */
    public static synchronized void init(Context context, InitConfig config) {
        if (ssid == null) {
            ssid = UUID.randomUUID().toString();
        }
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void pullAbTestConfigs() {
    }

    /** What the A/B service answers: the config is kept and the observers hear of it. */
    public static void receiveAbConfig(JSONObject config) {
        List<IDataObserver> listeners;
        boolean changed;
        synchronized (AppLog.class) {
            changed = !abConfig.toString().equals(config.toString());
            abConfig = config;
            listeners = new ArrayList<>(observers);
        }
        for (IDataObserver observer : listeners) {
            observer.onRemoteAbConfigGet(changed, config);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getAbConfig(String key, T defaultValue) {
        JSONObject entry = abConfig.optJSONObject(key);
        Object value = entry == null ? null : entry.opt("val");
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        return (T) value;
    }

    public static synchronized JSONObject getAllAbTestConfigs() {
        try {
            return new JSONObject(abConfig.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static synchronized void setExternalAbVersion(String vid) {
        externalAbVersion = vid;
    }

    public static synchronized String getExternalAbVersion() {
        return externalAbVersion;
    }

    public static void addDataObserver(IDataObserver observer) {
        String loaded;
        synchronized (AppLog.class) {
            observers.add(observer);
            loaded = ssid;
        }
        if (loaded != null) {
            observer.onIdLoaded("", "", loaded);
        }
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        events.add(event);
        eventParams.add(params);
    }

    /** The params of each event of this name received so far, oldest first. */
    public static synchronized List<JSONObject> getEvents(String event) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).equals(event)) found.add(eventParams.get(i));
        }
        return found;
    }
}
