/*
 * Callback contracts for player events, each handing back the player as a MediaPlayerListeners so
 * handlers see the wrapper rather than the platform MediaPlayer. PlayerBase holds one slot per
 * interface, and MediaPlayerWrapper's relay fills calls into those slots from MediaPlayer events.
 */
package app.player;

public interface MediaPlayerListeners {
    interface BufferingListener {
        void onBufferingUpdate(MediaPlayerListeners mp, int percent);
    }

    interface CompletionListener {
        void onCompletion(MediaPlayerListeners mp);
    }

    interface ErrorListener {
        boolean onError(MediaPlayerListeners mp, int what, int extra);
    }

    interface InfoListener {
        boolean onInfo(MediaPlayerListeners mp, int what, int extra);
    }

    interface PreparedListener {
        void onPrepared(MediaPlayerListeners mp);
    }

    interface SeekCompleteListener {
        void onSeekComplete(MediaPlayerListeners mp);
    }

    interface VideoSizeListener {
        /**
         * The relay in MediaPlayerWrapper has only width and height from the platform, so it
         * passes 1 for both sarNum and sarDen.
         */
        void onVideoSizeChanged(MediaPlayerListeners mp, int width, int height, int sarNum, int sarDen);
    }
}
