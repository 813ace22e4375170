/*
 * Process-wide list of custom key/value pairs exposed to CustomKeyValueProvider readers;
 * getInstance always returns the single instance held by the nested holder class.
 */
package com.aliyun.emas.apm;

import com.aliyun.emas.apm.keyvalue.CustomKeyValue;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;

import java.util.ArrayList;
import java.util.List;

public class CustomKeyValueStore implements CustomKeyValueProvider {

  private CustomKeyValueStore() {

  }

  public static CustomKeyValueStore getInstance() {
    return InstanceHolder.get();
  }

  private List entries = new ArrayList<>();

  /**
   * Appends in call order and keeps duplicate keys.
   */
  public void add(String key, String value) {
    entries.add(new CustomKeyValue(key, value));
  }

  @Override
  public List getCachedCustomKeyValues() {
    // Returns the live list, so later add calls show up in it.
    return entries;
  }

  public abstract static class InstanceHolder {
    private static final CustomKeyValueStore instance = new CustomKeyValueStore();

    public static CustomKeyValueStore get() {
      return instance;
    }
  }
}
