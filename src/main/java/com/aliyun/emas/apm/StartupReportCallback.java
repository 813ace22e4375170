package com.aliyun.emas.apm;

import com.aliyun.emas.apm.settings.Settings;
import com.facebook.cache.common.WriterCallback;
import com.facebook.imagepipeline.cache.BufferedDiskCache;
import com.facebook.imagepipeline.image.EncodedImage;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Two unrelated callbacks share this class, and each casts the fields differently.
 */
public final class StartupReportCallback
    implements OnSuccessListener, WriterCallback {

  public final Object reportClient;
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

  @Override
  public void write(OutputStream outputStream) throws IOException {
    BufferedDiskCache.a((EncodedImage) reportClient,
        (BufferedDiskCache) timestamp,
        outputStream);
  }
}
