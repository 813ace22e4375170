// Stand-in for Aliyun EMAS APM's DeviceUtils (the SDK class is not held): the device facts the
// uploader puts in a report.
package com.aliyun.emas.apm.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getLanguage() {
        return Locale.getDefault().toString();
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getDeviceArchitecture() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static int getDeviceCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static long calculateTotalRamInBytes(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return 0;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    public static long getDiskSpace() {
        File data = Environment.getDataDirectory();
        StatFs stat = new StatFs(data.getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.PRODUCT.contains("sdk");
    }

    /** Bit flags: 1 emulator, 2 debugger attached. */
    public static int getDeviceState(Context context) {
        int state = 0;
        if (isEmulator(context)) state |= 1;
        if (android.os.Debug.isDebuggerConnected()) state |= 2;
        return state;
    }

    public static boolean isRooted(Context context) {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
        for (String p : paths) {
            if (new File(p).exists()) return true;
        }
        return false;
    }
}
