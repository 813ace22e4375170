package com.aliyun.emas.apm.keyvalue;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Supplies the cached custom key values.
 */
public interface CustomKeyValueProvider {

    /**
     * Must return a list, never null; an empty list means no cached values.
     */
    @NonNull
    List<CustomKeyValue> getCachedCustomKeyValues();

}
