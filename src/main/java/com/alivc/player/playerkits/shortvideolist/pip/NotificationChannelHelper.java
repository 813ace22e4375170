/*
 * Builds a notification channel with default importance from a caller-supplied id and display
 * name; the channel still has to be registered with a NotificationManager by the caller.
 */
package com.alivc.player.playerkits.shortvideolist.pip;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class NotificationChannelHelper {
    public static NotificationChannel createChannel(String id, String name) {
        return new NotificationChannel(
                id,
                name,
                NotificationManager.IMPORTANCE_DEFAULT
        );
    }

    public static void noOp() {
    }
}
