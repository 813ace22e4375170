/*
 * Lazily creates two process-wide handlers on a single holder instance: one on a background
 * HandlerThread for task work, and one on the main looper. Both getters are static and
 * synchronized, so each handler is created only once.
 */
package com.priravex.sdk.android.abtest.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * handler工具类
 */
public class HandlerManager {

    public HandlerManager() {

    }

    public static class HandlerHolder {
        public static HandlerManager instance = new HandlerManager();
    }

    public Handler taskHandler;
    public Handler mainHandler;

    /**
     * 获取task handler
     */
    public static synchronized Handler getTaskHandler() {
        if (HandlerHolder.instance.taskHandler == null) {
            // The thread is started and never quit, so its looper lives as long as the process.
            // getLooper blocks until that looper is ready.
            HandlerThread handlerThread = new HandlerThread("QTAB.Task: ");
            handlerThread.start();
            HandlerHolder.instance.taskHandler = new Handler(handlerThread.getLooper());
        }
        return HandlerHolder.instance.taskHandler;
    }

    /**
     * 获取主线程的handler
     */
    public static synchronized Handler getMainHandler() {
        if (HandlerHolder.instance.mainHandler == null) {
            HandlerHolder.instance.mainHandler = new Handler(Looper.getMainLooper());
        }
        return HandlerHolder.instance.mainHandler;
    }

}
