// Stand-in for the TikTok Business SDK's ErrorData (the SDK is not served here).
package com.tiktok.appevents;

public final class ErrorData {
    public final int code;
    public final String msg;

    public ErrorData(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
