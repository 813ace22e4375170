// Stand-in for Aliyun EMAS APM's ProcessUtils (the SDK class is not held).
package com.aliyun.emas.apm.util;

import android.app.Application;

public final class ProcessUtils {
    private ProcessUtils() {
    }

    /** Whether this process is the app's main one (its name is the package name). */
    public static boolean isMainProcess(Application application) {
        String name = com.google.android.gms.common.util.ProcessUtils.getMyProcessName();
        return name == null || name.equals(application.getPackageName());
    }
}
