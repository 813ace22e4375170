/*
 * Seeks a MediaPlayer to the sync frame at or before a position, using the seekTo overload that
 * takes a mode.
 */
package app.player;

import android.media.MediaPlayer;

public final class PreviousSyncSeeker {
    public static void seekPreviousSync(MediaPlayer mediaPlayer, long position) {
        mediaPlayer.seekTo(position, MediaPlayer.SEEK_PREVIOUS_SYNC);
    }
}
