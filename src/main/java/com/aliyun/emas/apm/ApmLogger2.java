/*
 * Tagged wrapper over android.util.Log whose threshold is a static level shared by every instance;
 * a call prints only when the level is at most its priority (error 6, warn 5, info 4).
 * Unknown-host failures are logged as the message plus the exception text, without a stack trace,
 * and the single-argument overloads pass a null throwable.
 */
package com.aliyun.emas.apm;

import android.util.Log;

import java.net.UnknownHostException;

class ApmLogger2 {
  private final String tag;
  /**
   * Defaults to 0, so until setLevel is called every error, warn and info call prints.
   */
  private static int level;

  public ApmLogger2(String tag) {
    this.tag = tag;
  }

  private boolean isLoggable(int level2) {
    // Example: after setLevel(5), error (6) and warn (5) print, but info (4) does not.
    return level <= level2;
  }

  public void error(String logMsg, Throwable throwable) {
    if (isLoggable(6)) {
      if (throwable instanceof UnknownHostException) {
        Log.e(this.tag, new StringBuilder(logMsg).append(" errorMsg=").append(throwable.getMessage()).toString());
      } else {
        Log.e(this.tag, logMsg, throwable);
      }
    }
  }

  public void info(String logMsg, Throwable throwable) {
    if (isLoggable(4)) {
      if (throwable instanceof UnknownHostException) {
        Log.i(this.tag, new StringBuilder(logMsg).append(" errorMsg=").append(throwable.getMessage()).toString());
      } else {
        Log.i(this.tag, logMsg, throwable);
      }
    }
  }

  public void debug(String logMsg, Throwable throwable) {
    if (isLoggable(2) && (throwable instanceof UnknownHostException)) {
      throwable.getMessage();
    }
  }

  public void warn(String logMsg, Throwable throwable) {
    if (isLoggable(5)) {
      if (throwable instanceof UnknownHostException) {
        Log.w(this.tag, new StringBuilder(logMsg).append(" errorMsg=").append(throwable.getMessage()).toString());
      } else {
        Log.w(this.tag, logMsg, throwable);
      }
    }
  }

  public void verbose(String logMsg, Throwable throwable) {
    if (isLoggable(3) && (throwable instanceof UnknownHostException)) {
      throwable.getMessage();
    }
  }

  public void debug(String logMsg) {
    debug(logMsg, null);
  }

  public void verbose(String logMsg) {
    verbose(logMsg, null);
  }

  public void error(String logMsg) {
    error(logMsg, null);
  }

  public void info(String logMsg) {
    info(logMsg, null);
  }

  public void warn(String logMsg) {
    warn(logMsg, null);
  }

  public static void setLevel(int level) {
    ApmLogger2.level = level;
  }
}
