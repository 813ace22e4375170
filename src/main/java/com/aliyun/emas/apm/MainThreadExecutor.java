/*
 * Executor singleton that posts each command to the main looper, so it runs later on the UI
 * thread, even when called from it.
 */
package com.aliyun.emas.apm;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {
  INSTANCE;

  private static final Handler handler = new Handler(Looper.getMainLooper());

  @Override
  public void execute(Runnable command) {
    handler.post(command);
  }
}
