package com.aliyun.emas.apm;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;

/**
 * Gives the app's version detail to its library version entry (the merged AppLovin secure-settings
 * read is dropped); getContextValue takes a Context and fails on any other type.
 */
public final class SecureSettingsReader implements LibraryVersionComponent.VersionExtractor {

  @Override
  public String getContextValue(Object o) {
    return ApmCommonRegistrar.extractVersionDetail((Context) o);
  }

}
