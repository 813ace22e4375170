// Stand-in for Aliyun UTDID's UTDevice (the SDK is not served here): a random id made on first use
// and kept for the process.
package com.ut.device;

import android.content.Context;

import java.util.UUID;

public final class UTDevice {
    private static String utdid;

    private UTDevice() {
    }

    public static synchronized String getUtdid(Context context) {
        if (utdid == null) {
            // Unlike UTDID, the id is not stored, so each launch gets another.
            utdid = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        }
        return utdid;
    }
}
