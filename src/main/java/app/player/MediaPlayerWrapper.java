/*
 * Adapts the platform MediaPlayer to the MediaPlayerListeners callbacks and the listener slots in
 * PlayerBase. The constructor creates the player and, on older Android versions, tries to attach a
 * subtitle controller through reflection. It then registers a single ListenerRelay for all seven
 * platform callbacks. The relay holds the wrapper weakly and, at each event, forwards to whichever
 * slot is currently set, passing the wrapper instead of the raw player. seekTo maps an integer
 * seek type onto the mode-based seeks available from API 26, and setDataSource turns file URIs
 * into plain paths.
 */
package app.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import global.GlobalContext;

import subtitle.SubtitleRenderer;

/**
 * The platform player is final, so it is created once per wrapper and the listeners registered by
 * attachListeners stay bound to it for the wrapper's lifetime.
 */
public final class MediaPlayerWrapper extends PlayerBase {     public final MediaPlayer player;
    public final ListenerRelay listener;
    /**
     * Lock object created per instance; the constructor holds it only while creating the player.
     */
    public final Object lock;
    public volatile boolean released;
    public Surface surface;
    public SubtitleRenderer subtitleRenderer;
    public MediaPlayerWrapper() {
        super();
        boolean z = false;
        // ready starts false for each new wrapper.
        this.ready = false;
        Object obj = new Object();
        this.lock = obj;
        synchronized (obj) {
            try {
                this.player = new MediaPlayer();
            } catch (Throwable th) {
                throw th;
            }
        }
        // Before API 28, give the player a SubtitleController with its own Handler via reflection.
        if (Build.VERSION.SDK_INT < 28) {
            MediaPlayer mediaPlayer = null;
            try {
                Class<?> cls = Class.forName("android.media.SubtitleController");
                Class<?> cls2 = Class.forName("android.media.SubtitleController$Anchor");
                Class<?> cls3 = Class.forName("android.media.SubtitleController$Listener");
                // The controller is built with the global application context and a null time
                // provider and listener. Any missing class, constructor or field lands in the
                // outer catch and leaves the player without a controller.
                Object objNewInstance = cls.getConstructor(new Class[]{Context.class, Class.forName("android.media.MediaTimeProvider"), cls3}).newInstance(GlobalContext.context, null, null);
                Field declaredField = cls.getDeclaredField("mHandler");
                declaredField.setAccessible(true);
                try {
                    // z records whether the Handler was stored; if this set fails, the anchor call
                    // below is skipped.
                    declaredField.set(objNewInstance, new Handler());
                    z = true;
                } catch (Throwable th2) {
                }
                // Accessibility is switched back off whether or not the set succeeded.
                declaredField.setAccessible(false);
                if (z) {
                    mediaPlayer = this.player;
                    // setSubtitleAnchor is looked up on the player's runtime class and given the
                    // new controller with a null anchor.
                    mediaPlayer.getClass().getMethod("setSubtitleAnchor", cls, cls2).invoke(mediaPlayer, objNewInstance, null);
                }
            } catch (Throwable th3) {
            }
        }
        try {
            // A failure setting the stream type is swallowed so that construction still finishes.
            this.player.setAudioStreamType(3);
        } catch (Throwable th5) {
        }
        // The relay must exist before attachListeners runs, because that method registers it for
        // every callback.
        this.listener = new ListenerRelay(this);
        attachListeners();
    }
    /**
     * Registers the same relay for all seven platform callbacks; calling it again just
     * re-registers the same object.
     */
    public final void attachListeners() {
        this.player.setOnPreparedListener(this.listener);
        this.player.setOnBufferingUpdateListener(this.listener);
        this.player.setOnCompletionListener(this.listener);
        this.player.setOnSeekCompleteListener(this.listener);
        this.player.setOnVideoSizeChangedListener(this.listener);
        this.player.setOnErrorListener(this.listener);
        this.player.setOnInfoListener(this.listener);
    }
    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        try {
            Surface surface = this.surface;
            if (surface != null) {
                surface.release();
                this.surface = null;
            }
        } catch (Throwable th2) {
        }
    }
    /**
     * On API 26 and above, type picks the seek mode: 0 is previous sync frame, 1 next sync frame,
     * 2 closest sync frame, 3 the b_2.a call, and any other value a plain seekTo. Below API 26 the
     * type is ignored and plain seekTo is used. For example, type 2 with 5000 on API 30 reaches
     * ClosestSyncSeeker with 5000.
     */
    public final void seekTo(long positionMs, int type) throws Throwable {
        if (Build.VERSION.SDK_INT >= 26) {
            if (type == 0) {
                PreviousSyncSeeker.seekPreviousSync(this.player, (int) positionMs);
                return;
            }
            if (type == 1) {
                SeekUtils.seekNextSync(this.player, (int) positionMs);
                return;
            }
            if (type == 2) {
                ClosestSyncSeeker.seekClosestSync(this.player, (int) positionMs);
                return;
            } else if (type != 3) {
                this.player.seekTo((int) positionMs);
                return;
            } else {
                com.aliyun.player.a.b_2.a(this.player, (int) positionMs);
                return;
            }
        }
        this.player.seekTo((int) positionMs);
    }
    /**
     * A file scheme, matched case-insensitively, hands the URI's decoded path to the player. Any
     * other input, including a bare path whose scheme is null, is passed through as the original
     * string.
     */
    public final void setDataSource(String path) throws Throwable {
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase("file")) {
            this.player.setDataSource(uri.getPath());
        } else {
            this.player.setDataSource(path);
        }
    }
    /**
     * One object implementing every platform listener. It looks up the wrapper and its listener
     * slot at each event, so listeners assigned or cleared after registration take effect at once.
     */
    public static final class ListenerRelay implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
        /**
         * Held weakly so the platform player's reference to this relay does not keep the wrapper
         * reachable; once the wrapper is collected, callbacks return without doing anything.
         */
        public final WeakReference<MediaPlayerWrapper> playerRef;
        public ListenerRelay(MediaPlayerWrapper mediaPlayerWrapper) {
            this.playerRef = new WeakReference<>(mediaPlayerWrapper);
        }
        @Override
        public final void onBufferingUpdate(MediaPlayer mp, int percent) {
            MediaPlayerListeners.BufferingListener bufferingListener;
            try {
                MediaPlayerWrapper mediaPlayerWrapper = (MediaPlayerWrapper) this.playerRef.get();
                // Returns quietly when the wrapper is gone or no buffering listener is set.
                // Exceptions from the listener are caught and dropped, as in the other void
                // callbacks.
                if (mediaPlayerWrapper == null || (bufferingListener = mediaPlayerWrapper.bufferingListener) == null) {
                    return;
                }
                bufferingListener.onBufferingUpdate(mediaPlayerWrapper, percent);
            } catch (Throwable th) {
            }
        }
        @Override
        public final void onCompletion(MediaPlayer mp) {
            MediaPlayerListeners.CompletionListener completionListener;
            try {
                MediaPlayerWrapper mediaPlayerWrapper = (MediaPlayerWrapper) this.playerRef.get();
                if (mediaPlayerWrapper == null || (completionListener = mediaPlayerWrapper.completionListener) == null) {
                    return;
                }
                completionListener.onCompletion(mediaPlayerWrapper);
            } catch (Throwable th) {
            }
        }
        /**
         * Returns false when the wrapper is gone, no error listener is set, or the listener
         * throws. Under the MediaPlayer contract, a false return also makes the platform call
         * onCompletion.
         */
        @Override
        public final boolean onError(MediaPlayer mp, int what, int extra) {
            MediaPlayerWrapper mediaPlayerWrapper;
            try {
                mediaPlayerWrapper = (MediaPlayerWrapper) this.playerRef.get();
                if (mediaPlayerWrapper == null) {
                    return false;
                }
            } catch (Throwable th) {
                return false;
            }
            boolean zOnError;
            try {
                MediaPlayerListeners.ErrorListener errorListener = mediaPlayerWrapper.errorListener;
                zOnError = errorListener != null && errorListener.onError(mediaPlayerWrapper, what, extra);
            } catch (Throwable th2) {
                zOnError = false;
            }
            return zOnError;
        }
        /**
         * Same fallbacks as onError: the result is false unless a set info listener returns true.
         */
        @Override
        public final boolean onInfo(MediaPlayer mp, int what, int extra) {
            MediaPlayerWrapper mediaPlayerWrapper;
            try {
                mediaPlayerWrapper = (MediaPlayerWrapper) this.playerRef.get();
                if (mediaPlayerWrapper == null) {
                    return false;
                }
            } catch (Throwable th) {
                return false;
            }
            boolean zOnInfo;
            try {
                MediaPlayerListeners.InfoListener infoListener = mediaPlayerWrapper.infoListener;
                zOnInfo = infoListener != null && infoListener.onInfo(mediaPlayerWrapper, what, extra);
            } catch (Throwable th2) {
                zOnInfo = false;
            }
            return zOnInfo;
        }
        @Override
        public final void onPrepared(MediaPlayer mp) {
            MediaPlayerListeners.PreparedListener preparedListener;
            try {
                MediaPlayerWrapper mediaPlayerWrapper = (MediaPlayerWrapper) this.playerRef.get();
                if (mediaPlayerWrapper == null || (preparedListener = mediaPlayerWrapper.preparedListener) == null) {
                    return;
                }
                preparedListener.onPrepared(mediaPlayerWrapper);
            } catch (Throwable th) {
            }
        }
        @Override
        public final void onSeekComplete(MediaPlayer mp) {
            MediaPlayerListeners.SeekCompleteListener seekCompleteListener;
            try {
                MediaPlayerWrapper mediaPlayerWrapper = (MediaPlayerWrapper) this.playerRef.get();
                if (mediaPlayerWrapper == null || (seekCompleteListener = mediaPlayerWrapper.seekCompleteListener) == null) {
                    return;
                }
                seekCompleteListener.onSeekComplete(mediaPlayerWrapper);
            } catch (Throwable th) {
            }
        }
        @Override
        public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            MediaPlayerListeners.VideoSizeListener videoSizeListener;
            try {
                MediaPlayerWrapper mediaPlayerWrapper = (MediaPlayerWrapper) this.playerRef.get();
                if (mediaPlayerWrapper == null || (videoSizeListener = mediaPlayerWrapper.videoSizeListener) == null) {
                    return;
                }
                // The platform callback gives only width and height, so 1 and 1 fill sarNum and
                // sarDen.
                videoSizeListener.onVideoSizeChanged(mediaPlayerWrapper, width, height, 1, 1);
            } catch (Throwable th) {
            }
        }
    }
}
