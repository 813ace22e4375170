// Stand-in for Aliyun EMAS TLog's TLogService (the SDK is not served here): log lines go to
// android.util.Log; an upload request has no log service to go to, so its comment is only kept.
package com.alibaba.ha.adapter.service.tlog;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class TLogService {
    private static final List<String> uploadRequests = new ArrayList<>();

    private TLogService() {
    }

    public static void logi(String module, String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logw(String module, String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Module is ignored; the line reaches only logcat, not TLog files.
     */
    public static synchronized void positiveUploadTlog(String comment) {
        uploadRequests.add(comment);
    }
}
