// Stand-in for Aliyun EMAS push's PushNotification (the SDK is not served here): one posted
// notification, as NotificationCache groups them by their large image.
package com.aliyun.ams.emas.push.notification;

public final class PushNotification {
    public final int id;
    public final String title;
    public final String content;

    public PushNotification(int id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }
}
