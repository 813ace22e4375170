/*
 * Sets a video view's audio focus request to 0, where
 * AssetPackNotificationHelper.setVideoAudioFocus sets 2.
 */
package oblanex;

import com.unity3d.services.ads.video.VideoPlayerView;

public final class VideoAudioFocusReset {
    public static void resetVideoAudioFocus(VideoPlayerView view) {
        view.setAudioFocusRequest(0);
    }
}
