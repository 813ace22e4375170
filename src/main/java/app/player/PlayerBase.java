/*
 * Base state shared by player wrappers: one nullable slot per MediaPlayerListeners callback plus a
 * ready flag. MediaPlayerWrapper's relay reads these slots at each event, so clearListeners stops
 * delivery without unregistering anything from the platform player.
 */
package app.player;

public abstract class PlayerBase implements MediaPlayerListeners {
    public MediaPlayerListeners.PreparedListener preparedListener;
    public MediaPlayerListeners.CompletionListener completionListener;
    public MediaPlayerListeners.BufferingListener bufferingListener;
    public MediaPlayerListeners.SeekCompleteListener seekCompleteListener;
    public MediaPlayerListeners.VideoSizeListener videoSizeListener;
    public MediaPlayerListeners.ErrorListener errorListener;
    public MediaPlayerListeners.InfoListener infoListener;
    public boolean ready;
    public final void clearListeners() {
        this.preparedListener = null;
        this.bufferingListener = null;
        this.completionListener = null;
        this.seekCompleteListener = null;
        this.videoSizeListener = null;
        this.errorListener = null;
        this.infoListener = null;
    }
}
