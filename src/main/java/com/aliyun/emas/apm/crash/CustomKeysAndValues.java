/*
 * Collects custom key/value pairs through a fluent Builder. Each typed put method converts its
 * value to a String, so the map only ever holds String values. build wraps the builder's own map
 * in a new instance.
 */
package com.aliyun.emas.apm.crash;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class CustomKeysAndValues {
    /**
     * Raw map from String key to String value, filled only by the builder.
     */
    final Map values;

    public CustomKeysAndValues(Builder builder) {
        // The map is the builder's own, not a copy, so puts made on the same builder after build
        // also show up here.
        values = builder.values;
    }

    public static class Builder {
        /**
         * Every put on a key that is already present replaces the earlier value.
         */
        private Map values = new HashMap();

        public Builder()
        {
        }

        @NonNull
        public CustomKeysAndValues build()
        {
            return new CustomKeysAndValues(this);
        }

        @NonNull
        public Builder putBoolean(@NonNull String key, boolean value)
        {
            values.put(key, Boolean.toString(value));
            return this;
        }

        @NonNull
        public Builder putDouble(@NonNull String key, double value)
        {
            // Stored through Double.toString, so 1.5 becomes "1.5" and NaN becomes "NaN".
            values.put(key, Double.toString(value));
            return this;
        }

        @NonNull
        public Builder putFloat(@NonNull String key, float value)
        {
            values.put(key, Float.toString(value));
            return this;
        }

        @NonNull
        public Builder putInt(@NonNull String key, int value)
        {
            values.put(key, Integer.toString(value));
            return this;
        }

        @NonNull
        public Builder putLong(@NonNull String key, long value)
        {
            values.put(key, Long.toString(value));
            return this;
        }

        @NonNull
        public Builder putString(@NonNull String key, @NonNull String value)
        {
            values.put(key, value);
            return this;
        }
    }
}
