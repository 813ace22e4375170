/*
 * Version extractor for LibraryVersionComponent that reads the version from a Context through
 * ApmCommonRegistrar.extractVersion; any non-Context argument throws ClassCastException.
 */
package com.aliyun.emas.apm;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;

public final class SystemSettingsReader implements LibraryVersionComponent.VersionExtractor {

  @Override
  public String getContextValue(Object o) {
    return ApmCommonRegistrar.extractVersion((Context) o);
  }
}
