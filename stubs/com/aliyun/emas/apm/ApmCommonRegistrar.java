// Stand-in for Aliyun EMAS APM's ApmCommonRegistrar (the SDK class is not held): registers the
// app's version entries, read by SystemSettingsReader and SecureSettingsReader.
package com.aliyun.emas.apm;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.Arrays;
import java.util.List;

public class ApmCommonRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Arrays.asList(
                LibraryVersionComponent.fromContext("apm-app-version", new SystemSettingsReader()),
                LibraryVersionComponent.fromContext("apm-app-version-detail", new SecureSettingsReader()));
    }

    /** The app's version name. */
    public static String extractVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The app's version name with its version code, e.g. "1.1.7 (117)". */
    public static String extractVersionDetail(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : extractVersion(context) + " (" + info.versionCode + ")";
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
