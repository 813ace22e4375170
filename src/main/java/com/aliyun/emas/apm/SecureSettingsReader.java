package com.aliyun.emas.apm;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;
import com.ironsource.sdk.utils.Logger;

/**
 * Reads from the secure settings table; getContextValue takes a Context and fails on any other
 * type.
 */
public final class SecureSettingsReader implements LibraryVersionComponent.VersionExtractor, com.applovin.impl.sdk.m_2.d_2 {

  /**
   * Joins prefix, middle and suffix in that order and logs the result at info level under the tag.
   */
  public static void logInfo(String prefix, String middle, String suffix, String tag) {
    Logger.i(tag, new StringBuilder(prefix).append(middle).append(suffix).toString());
  }

  @Override
  public String a(ContentResolver contentResolver, String key) {
    return Settings.Secure.getString(contentResolver, key);
  }

  @Override
  public String getContextValue(Object o) {
    return ApmCommonRegistrar.extractVersionDetail((Context) o);
  }

}
