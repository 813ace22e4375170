/*
 * Sends a "pv" report listing the app's component product ids and startup timestamps once remote
 * settings are loaded: at init, on every move to background (pending timestamps only), and on
 * return to foreground after at least 30 seconds away. Timestamps whose report fails or is
 * rejected are kept as a serialized Long[] in the private file emas-apm.adt, capped at 600, and
 * re-sent with the next report; a successful report deletes the file. Settings arrive through
 * StartupReportCallback, which calls onSettingsLoaded, and report and file work runs on the
 * injected executor. Lifecycle callbacks are ignored until init has run.
 */
package com.aliyun.emas.apm;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.lifecycle.LifecycleObserver;
import com.aliyun.emas.apm.report.ReportData;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.Settings;
import com.aliyun.emas.apm.settings.SettingsController;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApmLifecycleReporter implements LifecycleObserver {
  /**
   * Milliseconds (30000) the app must stay in background before a return to foreground triggers a
   * fresh report.
   */
  private static final int RELOAD_INTERVAL = 1000 * 30;
  /**
   * Cap on stored unsent timestamps; the oldest is dropped to make room for a new one.
   */
  private static final int MAX_HISTORY = 600;
  private Context context;
  private SettingsController settingsController;
  private Reporter reportClient;
  private Executor executor;
  private StartupTime startupTime;
  /**
   * Product ids of the components init could instantiate; while it is empty no report is ever
   * requested.
   */
  private List productIds;
  private final AtomicBoolean initialized = new AtomicBoolean(false);

  /**
   * elapsedRealtime of the last move to background; 0 means the app has not gone to background
   * since init, which blocks foreground reports.
   */
  private long lastBackgroundMillis = 0;

  @Override
  public void onBackground(Activity activity) {
    if (!initialized.get()) {
      return;
    }
    lastBackgroundMillis = SystemClock.elapsedRealtime();
    // A null timestamp resends only timestamps stored after earlier failures and adds none.
    reportWithSettings(null);
  }

  @Override
  public void onForeground(Activity activity) {
    if (!initialized.get()) {
      return;
    }
    if (lastBackgroundMillis == 0) {
      return;
    }
    long nowMillis = SystemClock.elapsedRealtime();
    // Example: background at 100000 ms and foreground at 125000 ms gives 25000, so no report;
    // foreground at 131000 ms gives 31000, which reports a new wall-clock timestamp.
    if ((nowMillis - lastBackgroundMillis) >= RELOAD_INTERVAL) {
      Long timestamp = new Date().getTime();
      reportWithSettings(timestamp);
    }
  }

  private void reportWithSettings(Long timestamp) {
    if (productIds.isEmpty()) {
      return;
    }
    if (settingsController != null) {
      // The report waits for the settings task and runs on the executor once settings load; a
      // failed settings task fires nothing.
      settingsController.getSettingsTask().addOnSuccessListener(executor, new StartupReportCallback(this, timestamp));
    }
  }

  public static void onSettingsLoaded(
      ApmLifecycleReporter instance,
      Long timestamp,
      Settings settings
  ) {
    instance.sendPending(timestamp, settings);
  }

  public void init(ApmOptions options) {
    // compareAndSet lets init run once; later calls, even with other options, do nothing.
    if (this.initialized.compareAndSet(false, true)) {
      context = options.getApplication().getApplicationContext();
      AppLifecycleSubject.getInstance().addObserver(this);
      productIds = new ArrayList();
      List components = options.getComponents();
      if (!components.isEmpty()) {
        for(Class componentClass : (List<Class>) components) {
          try {
            // Each component class needs a no-argument constructor; classes that fail to build, or
            // that return an empty id, are skipped after a log line.
            Constructor constructor = componentClass.getDeclaredConstructor();
            BaseComponent component = (BaseComponent) constructor.newInstance();
            String pid = component.getProductId();
            if (!TextUtils.isEmpty(pid)) {
              productIds.add(pid);
            }
          } catch (Throwable e) {
            Log.e("Apm", "fail to get product id", e);
          }
        }
      }
      // init itself starts a report, so the settings controller, executor, report client and
      // startup time should be set before it is called.
      reportWithSettings(new Date().getTime());
    }
  }

  /**
   * A null or empty list deletes the file; otherwise the list is written as a Long[] over any
   * previous content. Write errors are ignored, and that update is lost.
   */
  private void saveTimestamps(List timestamps) {
    ObjectOutputStream objectOutputStream = null;
    try {
      if (timestamps == null || timestamps.isEmpty()) {
        File timeFile = new File(context.getFilesDir().getPath() + "/emas-apm.adt");
        if (timeFile.exists()) {
          timeFile.delete();
        }
        return;
      }
      FileOutputStream outputStream = context.openFileOutput("emas-apm.adt", Context.MODE_PRIVATE);
      objectOutputStream = new ObjectOutputStream(outputStream);
      Long[] newTimestamps = new Long[timestamps.size()];
      timestamps.toArray(newTimestamps);
      objectOutputStream.writeObject(newTimestamps);
      objectOutputStream.flush();
    } catch (Throwable e) {
    } finally {
      try {
        if (objectOutputStream != null) {
          objectOutputStream.close();
        }
      } catch (Exception e) {}
    }
  }

  public void setSettingsController(SettingsController settingsController) {
    this.settingsController = settingsController;
  }

  public void setReportClient(Reporter reportClient) {
    this.reportClient = reportClient;
  }

  public void setStartupTime(StartupTime startupTime) {
    this.startupTime = startupTime;
  }

  public void setExecutor(Executor executor) {
    this.executor = executor;
  }

  private void sendPending(Long timestamp, Settings settings) {
    // Stored timestamps plus the new one, if any; with nothing stored and a null timestamp no
    // report goes out.
    List<Long> pending = loadTimestampsWith(timestamp);
    if (pending.isEmpty()) {
      return;
    }
    sendReport(pending, timestamp);
  }

  private void sendReport(final List timestamps, final Long timestamp) {
    JSONObject data = null;
    try {
      data = buildPayload(timestamps);
    } catch (JSONException e) {
    }
    // When the payload cannot be built, only the new timestamp is kept for a later attempt; stored
    // ones stay in the file.
    if (data == null) {
      if (timestamp != null && timestamp > 0){
        recordTimestamp(timestamp);
      }
      return;
    }
    // The record is labelled "pv" and carries the current time and the startup epoch millis;
    // completion is handled on the executor.
    reportClient.report(
        new ReportData("pv", System.currentTimeMillis(), Long.valueOf(startupTime.getEpochMillis()), data,
            new Sdk("1.5.0","apm"), null, 1.0F, null, null))
        .addOnCompleteListener(executor, task -> onReportComplete(timestamp, task));
  }

  private void onReportComplete(Long timestamp, Task task) {
    if (task.isSuccessful()) {
      ReportData result = (ReportData) task.getResult();
      // Success deletes the whole file, since every stored timestamp was just sent with this
      // report.
      if (result.getSuccess()) {
        saveTimestamps(null);
        return;
      }
    }
    // A failed or rejected send stores only the new timestamp; earlier ones are still in the file
    // because it was not cleared.
    if (timestamp != null && timestamp > 0){
      recordTimestamp(timestamp);
    }
  }

  /**
   * Builds {"components":[ids],"timestamps":[longs],"configs":{ruleKey:enabled}}; configs is left
   * out without a settings controller, and rules mapped to null are skipped.
   */
  private JSONObject buildPayload(List timestamps) throws JSONException {
    JSONObject payload = new JSONObject();
    JSONArray components = new JSONArray();
    for(String productId : (List<String>) productIds) {
      components.put(productId);
    }
    payload.put("components", components);

    JSONArray timeArray = new JSONArray();
    for (Long timestamp : (List<Long>) timestamps) {
      timeArray.put(timestamp);
    }
    payload.put("timestamps", timeArray);

    if (settingsController != null) {
      JSONObject configs = new JSONObject();
      for (String key : settingsController.getEventRules().keySet()) {
        EventRule eventRule = (EventRule) settingsController.getEventRules().get(key);
        if (eventRule != null) {
          configs.put(key, eventRule.isEnable());
        }
      }
      payload.put("configs", configs);
    }
    return payload;
  }

  private List loadTimestampsWith(Long timestamp) {
    List timestamps = loadTimestamps();
    if (timestamp != null && timestamp > 0) {
      timestamps.add(timestamp);
    }
    return timestamps;
  }

  private void recordTimestamp(long timestamp) {
    List timestamps = loadTimestamps();
    // Example: with 600 stored, index 0 is removed and the new one appended, keeping the count at
    // 600.
    if (timestamps.size() >= MAX_HISTORY) {
      timestamps.remove(0);
    }
    timestamps.add(timestamp);

    saveTimestamps(timestamps);
  }

  private List loadTimestamps() {
    ArrayList timestamps =  new ArrayList();
    ObjectInputStream objectInputStream = null;
    try {
      FileInputStream inputStream = context.openFileInput("emas-apm.adt");
      int size = inputStream.available();
      // An empty file, or one over 40960 bytes, reads as no history; a missing file or bad content
      // also yields an empty list through the catch.
      if (size == 0 || size > 40960) {
        return timestamps;
      }
      objectInputStream = new ObjectInputStream(inputStream);
      Long[] oldTimes = (Long[]) objectInputStream.readObject();
      if (oldTimes != null && oldTimes.length > 0) {
        timestamps.addAll(Arrays.asList(oldTimes));
      }
    } catch (Throwable e) {

    } finally {
      try {
        if (objectInputStream != null) {
          objectInputStream.close();
        }
      } catch (Exception e) {}
    }
    return timestamps;
  }
}
