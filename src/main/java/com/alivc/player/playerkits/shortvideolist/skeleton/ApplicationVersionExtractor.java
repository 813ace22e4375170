/*
 * Supplies a version string read from a Context for Firebase's library version component. It also
 * holds two static helpers: one logs a prefix joined to a number, the other records the current
 * time under a key.
 */
package com.alivc.player.playerkits.shortvideolist.skeleton;

import android.content.Context;

import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.internal.ads.zzdyu;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import app.log.Logger3;

public final class ApplicationVersionExtractor implements LibraryVersionComponent.VersionExtractor {
    public static void logEvent(String prefix, int number, int level, String tag, boolean flag) {
        // Plain concatenation, so prefix "retry " with number 3 gives "retry 3".
        String message = prefix + number;
        Logger3.d(tag, level, message, flag);
    }

    public static void recordTimestamp(String key, zzdyu recorder) {
        // The timestamp comes from the clock returned by zzt.zzk() at call time.
        recorder.zzf(key, zzt.zzk().currentTimeMillis());
    }

    @Override
    public String extract(Object context) {
        return FirebaseCommonRegistrar.d((Context) context);
    }
}
