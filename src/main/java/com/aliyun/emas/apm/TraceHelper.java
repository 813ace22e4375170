/*
 * Static pass-through to android.os.Trace; every beginSection needs a matching endSection on the
 * same thread.
 */
package com.aliyun.emas.apm;

import android.os.Trace;

public abstract class TraceHelper {

  public static void beginSection(String name) {
    Trace.beginSection(name);
  }

  public static void endSection() {
    Trace.endSection();
  }
}
