/*
 * Builds a notification channel with a fixed id, the given name and importance 4.
 */
package com.aliyun.emas.apm.crash.ndk;

import android.app.NotificationChannel;

public final class NotificationChannels {
    public static NotificationChannel createAvailabilityChannel(String channelName) {
        return new NotificationChannel("com.google.android.gms.availability", channelName, 4);
    }
}
