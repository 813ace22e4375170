// Stand-in for Aliyun EMAS APM's StartupTime (the SDK class is not held): the three clock readings
// of the process start; now() reads them (StartupTimeValue holds them).
package com.aliyun.emas.apm;

import android.os.SystemClock;

public abstract class StartupTime {
    public abstract long getEpochMillis();

    public abstract long getElapsedRealtime();

    public abstract long getUptimeMillis();

    public static StartupTime now() {
        return new StartupTimeValue(System.currentTimeMillis(), SystemClock.elapsedRealtime(), SystemClock.uptimeMillis());
    }
}
