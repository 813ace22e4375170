/*
 * Seeks a MediaPlayer to the sync frame closest to a position, using the seekTo overload that
 * takes a mode.
 */
package app.player;

import android.media.MediaPlayer;

public final class ClosestSyncSeeker {
    public static void seekClosestSync(MediaPlayer mediaPlayer, long position) {
        mediaPlayer.seekTo(position, MediaPlayer.SEEK_CLOSEST_SYNC);
    }
}
