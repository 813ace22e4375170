/*
 * Two static helpers: one starts a Notification.Builder on a fixed channel id, using the API 26
 * constructor; the other sets a video view's audio focus request to 2.
 */
package oblanex;

import android.app.Notification;
import android.content.Context;

import com.unity3d.services.ads.video.VideoPlayerView;

public final class AssetPackNotificationHelper {
    public static Notification.Builder createNotificationBuilder(Context context) {
        return new Notification.Builder(context, "playcore-oblanex-service-notification-channel");
    }

    public static void setVideoAudioFocus(VideoPlayerView view) {
        view.setAudioFocusRequest(2);
    }
}
