/*
 * Holds one key and value pair as two final strings set once in the constructor; there are no
 * setters, so an instance never changes after it is built.
 */
package com.aliyun.emas.apm.keyvalue;

import androidx.annotation.NonNull;

@SuppressWarnings("WeakerAccess")
public class CustomKeyValue {

    private final String key;

    private final String value;

    public CustomKeyValue(@NonNull String key, @NonNull String value) {
        this.key = key;
        this.value = value;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    @NonNull
    public String getValue() {
        return value;
    }

}
