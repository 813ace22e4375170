/*
 * Creates a notification channel with a fixed id, the given name and low importance (2).
 */
package oblanex;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {
    public static NotificationChannel createServiceChannel(String type) {
        return new NotificationChannel("playcore-oblanex-service-notification-channel", type, 2);
    }
}
