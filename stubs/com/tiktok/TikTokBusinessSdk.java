// Stand-in for the TikTok Business SDK's TikTokBusinessSdk (the SDK is not served here): init
// succeeds at once; there is no TikTok service to ask for a deferred deep link, so the fetch answers
// none unless one was given with setDeferredDeeplink (what the service would answer).
package com.tiktok;

import android.content.Context;

import com.tiktok.appevents.ErrorData;

public final class TikTokBusinessSdk {
    private static volatile boolean initialized;
    private static volatile boolean tracking;
    private static volatile String deferredDeeplink;

    private TikTokBusinessSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initializeSdk(TTConfig config, TTInitCallback callback) {
        // The config is ignored and success comes at once; the real SDK can call fail, for example
        // on a rejected app id.
        initialized = true;
        callback.success();
    }

    public static void startTrack() {
        // This only sets a flag; unlike the real SDK, no events are sent.
        tracking = true;
    }

    /** What the TikTok service answers for this install's deferred deep link. */
    public static void setDeferredDeeplink(String deeplink) {
        deferredDeeplink = deeplink;
    }

    public static void fetchDeferredDeeplinkWithCompletion(FetchDeferredDeeplinkCompletion completion) {
        String link = deferredDeeplink;
        if (link == null) {
            completion.completion(null, new ErrorData(-1, "no deferred deeplink"));
        } else {
            completion.completion(link, null);
        }
    }

    public enum LogLevel { NONE, INFO, WARN, DEBUG }

    public interface TTInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public interface FetchDeferredDeeplinkCompletion {
        void completion(String deepLink, ErrorData error);
    }

    public static final class TTConfig {
        private final Context context;
        private final String appSecret;
        private String appId;
        private String ttAppId;
        private LogLevel logLevel = LogLevel.NONE;

        public TTConfig(Context context, String appSecret) {
            this.context = context;
            this.appSecret = appSecret;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }
}
