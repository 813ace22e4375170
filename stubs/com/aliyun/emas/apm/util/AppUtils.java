// Stand-in for Aliyun EMAS APM's AppUtils (the SDK class is not held): the app's version.
package com.aliyun.emas.apm.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class AppUtils {
    private AppUtils() {
    }

    public static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
