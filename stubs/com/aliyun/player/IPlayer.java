// Stand-in for the Aliyun video player SDK's IPlayer (not served): the states, options and
// listener types the app's player code uses. Decodes and renders nothing.
package com.aliyun.player;

import android.view.Surface;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.source.UrlSource;

public interface IPlayer {
    int idle = 0;
    int initalized = 1;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;
    int completion = 6;
    int error = 7;

    enum SeekMode { Accurate, Inaccurate }

    enum Option { RenderFPS, DownloadBitrate, VideoBitrate, AudioBitrate }

    interface OnPreparedListener { void onPrepared(); }

    interface OnRenderingStartListener { void onRenderingStart(); }

    interface OnCompletionListener { void onCompletion(); }

    interface OnErrorListener { void onError(ErrorInfo errorInfo); }

    interface OnInfoListener { void onInfo(InfoBean infoBean); }

    interface OnStateChangedListener { void onStateChanged(int newState); }

    interface OnLoadingStatusListener {
        void onLoadingBegin();
        void onLoadingProgress(int percent, float netSpeed);
        void onLoadingEnd();
    }

    interface OnSeekCompleteListener { void onSeekComplete(); }

    void setDataSource(UrlSource source);
    void setStartTime(long startTimeMs, SeekMode seekMode);
    void setSurface(Surface surface);
    void surfaceChanged();
    void prepare();
    void start();
    void pause();
    void stop();
    void release();
    void seekTo(long positionMs, SeekMode seekMode);
    void seekTo(long positionMs);
    long getDuration();
    long getCurrentPosition();
    int getPlayerState();
    void setLoop(boolean loop);
    boolean isLoop();
    void setSpeed(float speed);
    float getSpeed();
    void setAutoPlay(boolean autoPlay);
    Object getOption(Option option);
    int getVideoWidth();
    int getVideoHeight();

    void setOnPreparedListener(OnPreparedListener l);
    void setOnRenderingStartListener(OnRenderingStartListener l);
    void setOnCompletionListener(OnCompletionListener l);
    void setOnErrorListener(OnErrorListener l);
    void setOnInfoListener(OnInfoListener l);
    void setOnStateChangedListener(OnStateChangedListener l);
    void setOnLoadingStatusListener(OnLoadingStatusListener l);
    void setOnSeekCompleteListener(OnSeekCompleteListener l);
}
