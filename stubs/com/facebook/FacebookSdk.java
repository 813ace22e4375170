// Stand-in for the Facebook SDK's FacebookSdk (sign-in service, a stand-in here): initialised from
// the app's manifest meta-data com.facebook.sdk.ApplicationId, which it reads when a login starts.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {
    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        if (applicationId != null) return;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object id = info.metaData == null ? null : info.metaData.get("com.facebook.sdk.ApplicationId");
            if (id != null) applicationId = id.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // not initialised
        }
    }

    public static boolean isInitialized() {
        return applicationId != null;
    }

    public static String getApplicationId() {
        if (applicationId == null) throw new FacebookException("The SDK has not been initialized");
        return applicationId;
    }
}
