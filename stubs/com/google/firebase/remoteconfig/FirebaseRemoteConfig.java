// Stand-in for Firebase Remote Config (Firebase is not served here and needs Google Play services):
// holds the values last fetched (the app sets no in-app defaults; a missing key reads as "").
// The console's template, which a fetch would download, is what publishTemplate was given
// (nothing, unless a test gives it); fetchAndActivate activates it and answers whether the
// active values changed.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Map<String, String> template = new HashMap<>();

    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The template on the Remote Config service: what the next fetch downloads. */
    public static void publishTemplate(Map<String, String> values) {
        synchronized (INSTANCE) {
            template.clear();
            template.putAll(values);
        }
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        // No network call here: the template given to publishTemplate becomes active, where
        // Firebase downloads the values from its service.
        boolean changed = !active.equals(template);
        active.clear();
        active.putAll(template);
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : active.entrySet()) {
            all.put(e.getKey(), new Value(e.getValue(), VALUE_SOURCE_REMOTE));
        }
        return all;
    }

    private static final class Value implements FirebaseRemoteConfigValue {
        private final String value;
        private final int source;

        Value(String value, int source) {
            this.value = value;
            this.source = source;
        }

        @Override
        public String asString() {
            return value;
        }

        @Override
        public int getSource() {
            return source;
        }
    }
}
