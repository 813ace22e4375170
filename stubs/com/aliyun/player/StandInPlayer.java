// Stand-in for the Aliyun video player SDK's player engine (not served): a device with no decoder
// and no renderer. prepare() reads the media URL (an HLS playlist gives its duration from its
// segment lengths), then the player moves through prepared / started / paused / completed on the
// main-thread clock, reporting position, first frame and completion through the listeners set.
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class StandInPlayer implements AliPlayer {
    private static final long TICK_MS = 1000L;
    private static final long DEFAULT_DURATION_MS = 30_000L;

    private final Handler main = new Handler(Looper.getMainLooper());
    private UrlSource source;
    private int state = idle;
    private long durationMs;
    private long positionMs;
    private long startTimeMs;
    private boolean loop;
    private boolean autoPlay;
    private boolean firstFrameShown;
    private float speed = 1f;
    private int generation;

    private OnPreparedListener preparedListener;
    private OnRenderingStartListener renderingStartListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnStateChangedListener stateChangedListener;
    private OnLoadingStatusListener loadingStatusListener;
    private OnSeekCompleteListener seekCompleteListener;

    private final Runnable tick = new Runnable() {
        @Override public void run() {
            if (state != started) return;
            positionMs = Math.min(durationMs, positionMs + (long) (TICK_MS * speed));
            info(InfoCode.CurrentPosition, positionMs);
            if (positionMs >= durationMs) {
                if (loop) {
                    positionMs = 0;
                    info(InfoCode.LoopingStart, 0);
                } else {
                    setState(completion);
                    if (completionListener != null) completionListener.onCompletion();
                    return;
                }
            }
            main.postDelayed(this, TICK_MS);
        }
    };

    @Override public void setDataSource(UrlSource source) {
        this.source = source;
        setState(initalized);
    }

    /**
     * The seek mode is ignored, so playback here starts exactly at the given time whichever mode
     * is passed.
     */
    @Override public void setStartTime(long startTimeMs, SeekMode seekMode) { this.startTimeMs = startTimeMs; }

    /**
     * The surface is not kept and nothing is drawn on it, whereas the SDK player renders decoded
     * frames to it.
     */
    @Override public void setSurface(Surface surface) {}

    @Override public void surfaceChanged() {}

    @Override public void prepare() {
        final UrlSource src = source;
        final int gen = ++generation;
        firstFrameShown = false;
        if (loadingStatusListener != null) loadingStatusListener.onLoadingBegin();
        new Thread(() -> {
            long duration;
            String failure = null;
            try {
                duration = readDuration(src == null ? null : src.getUri());
            } catch (Exception e) {
                duration = 0;
                failure = String.valueOf(e.getMessage());
            }
            final long d = duration;
            final String f = failure;
            main.post(() -> {
                if (gen != generation) return;
                if (loadingStatusListener != null) loadingStatusListener.onLoadingEnd();
                if (f != null) {
                    ErrorInfo info = new ErrorInfo();
                    info.setCode(ErrorCode.ERROR_NETWORK_UNKNOWN);
                    info.setMsg(f);
                    info.setExtra(src == null ? null : src.getUri());
                    setState(error);
                    if (errorListener != null) errorListener.onError(info);
                    return;
                }
                durationMs = d;
                positionMs = Math.min(startTimeMs, d);
                setState(prepared);
                if (preparedListener != null) preparedListener.onPrepared();
                if (autoPlay && state == prepared) start();
            });
        }, "aliplayer-standin").start();
    }

    /** The playlist's total segment length, or the default length for media that is not HLS. */
    private static long readDuration(String uri) throws Exception {
        if (uri == null || uri.isEmpty()) throw new IllegalArgumentException("no data source");
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status >= 400) throw new IllegalStateException("HTTP " + status);
            double seconds = 0;
            boolean playlist = false;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("#EXTM3U")) playlist = true;
                    if (line.startsWith("#EXTINF:")) {
                        String value = line.substring(8);
                        int comma = value.indexOf(',');
                        seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
                    }
                }
            }
            // Media that is not an HLS playlist gets a fixed 30-second duration here, whereas the
            // SDK player reports the length read from the media itself.
            return playlist && seconds > 0 ? (long) (seconds * 1000) : DEFAULT_DURATION_MS;
        } finally {
            connection.disconnect();
        }
    }

    @Override public void start() {
        if (state != prepared && state != paused && state != completion) return;
        if (state == completion) positionMs = 0;
        setState(started);
        if (!firstFrameShown) {
            firstFrameShown = true;
            main.post(() -> {
                if (state == started && renderingStartListener != null) renderingStartListener.onRenderingStart();
            });
        }
        main.removeCallbacks(tick);
        main.postDelayed(tick, TICK_MS);
    }

    @Override public void pause() {
        if (state != started) return;
        main.removeCallbacks(tick);
        setState(paused);
    }

    @Override public void stop() {
        generation++;
        main.removeCallbacks(tick);
        if (state != idle) setState(stopped);
    }

    @Override public void release() {
        stop();
        preparedListener = null;
        renderingStartListener = null;
        completionListener = null;
        errorListener = null;
        infoListener = null;
        stateChangedListener = null;
        loadingStatusListener = null;
        seekCompleteListener = null;
    }

    @Override public void seekTo(long position, SeekMode seekMode) { seekTo(position); }

    @Override public void seekTo(long position) {
        positionMs = Math.max(0, Math.min(position, durationMs));
        info(InfoCode.CurrentPosition, positionMs);
        if (seekCompleteListener != null) seekCompleteListener.onSeekComplete();
    }

    @Override public long getDuration() { return durationMs; }
    @Override public long getCurrentPosition() { return positionMs; }
    @Override public int getPlayerState() { return state; }
    @Override public void setLoop(boolean loop) { this.loop = loop; }
    @Override public boolean isLoop() { return loop; }
    @Override public void setSpeed(float speed) { this.speed = speed; }
    @Override public float getSpeed() { return speed; }
    @Override public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
    /**
     * Always null, unlike the SDK player, which answers the option's current value, such as the
     * render frame rate.
     */
    @Override public Object getOption(Option option) { return null; }
    /**
     * Always zero, where the SDK player gives the decoded video's size once it is prepared.
     */
    @Override public int getVideoWidth() { return 0; }
    @Override public int getVideoHeight() { return 0; }

    @Override public void setOnPreparedListener(OnPreparedListener l) { preparedListener = l; }
    @Override public void setOnRenderingStartListener(OnRenderingStartListener l) { renderingStartListener = l; }
    @Override public void setOnCompletionListener(OnCompletionListener l) { completionListener = l; }
    @Override public void setOnErrorListener(OnErrorListener l) { errorListener = l; }
    @Override public void setOnInfoListener(OnInfoListener l) { infoListener = l; }
    @Override public void setOnStateChangedListener(OnStateChangedListener l) { stateChangedListener = l; }
    @Override public void setOnLoadingStatusListener(OnLoadingStatusListener l) { loadingStatusListener = l; }
    @Override public void setOnSeekCompleteListener(OnSeekCompleteListener l) { seekCompleteListener = l; }
    /**
     * The listener is dropped and never called, whereas the SDK player calls it when a URL source
     * expires so the app can supply a fresh one.
     */
    @Override public void setOnURLSourceExpiredListener(OnURLSourceExpiredListener l) {}

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        if (stateChangedListener != null) stateChangedListener.onStateChanged(newState);
    }

    private void info(InfoCode code, long value) {
        if (infoListener == null) return;
        InfoBean bean = new InfoBean();
        bean.setCode(code);
        bean.setExtraValue(value);
        infoListener.onInfo(bean);
    }
}
