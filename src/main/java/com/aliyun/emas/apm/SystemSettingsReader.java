package com.aliyun.emas.apm;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;

public final class SystemSettingsReader implements LibraryVersionComponent.VersionExtractor, com.applovin.impl.sdk.m_2.d_2 {

  @Override
  public String a(ContentResolver contentResolver, String key) {
    return Settings.System.getString(contentResolver, key);
  }

  @Override
  public String getContextValue(Object o) {
    return ApmCommonRegistrar.extractVersion((Context) o);
  }
}
