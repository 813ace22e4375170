/*
 * Enables StrictMode unbuffered-I/O detection, a call that needs API 26, on the caller's
 * thread-policy builder.
 */
package com.aliyun.emas.apm.concurrent;

import android.os.StrictMode;

public final class StrictModeHelper {
    public static void detectUnbufferedIo(StrictMode.ThreadPolicy.Builder consoleBuilder) {
        consoleBuilder.detectUnbufferedIo();
    }
}
