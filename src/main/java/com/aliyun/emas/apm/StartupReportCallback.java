/*
 * Carries a reporter and a timestamp into the settings task's success listener, then forwards the
 * loaded settings to ApmLifecycleReporter.onSettingsLoaded.
 */
package com.aliyun.emas.apm;

import com.aliyun.emas.apm.settings.Settings;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * The settings-loaded callback of ApmLifecycleReporter (the merged Fresco disk-cache writer branch
 * is dropped).
 */
public final class StartupReportCallback
    implements OnSuccessListener {

  /**
   * Despite its name this holds the ApmLifecycleReporter; onSuccess casts it back, so any other
   * object fails there with ClassCastException.
   */
  public final Object reportClient;
  /**
   * A Long or null; null means a resend without a new timestamp.
   */
  public final Object timestamp;

  public StartupReportCallback(Object reportClient, Object timestamp) {
    this.reportClient = reportClient;
    this.timestamp = timestamp;
  }

  @Override
  public void onSuccess(Object obj) {
    ApmLifecycleReporter.onSettingsLoaded(
        (ApmLifecycleReporter) reportClient, (Long) timestamp, (Settings) obj);
  }
}
