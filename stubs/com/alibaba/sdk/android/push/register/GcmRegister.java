// Stand-in for Aliyun EMAS push's GcmRegister (the FCM channel of the push service, a stand-in
// here): keeps the Firebase sender, app, project and key it was registered with.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public final class GcmRegister {
    private static volatile String[] registration;

    private GcmRegister() {
    }

    public static void register(Context context, String sendId, String applicationId, String projectId, String apiKey) {
        registration = new String[]{sendId, applicationId, projectId, apiKey};
    }

    /** The sender id, app id, project id and api key of the last register, null before it. */
    public static String[] getRegistration() {
        return registration;
    }
}
