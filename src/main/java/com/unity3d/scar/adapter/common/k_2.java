package com.unity3d.scar.adapter.common;

import android.os.Handler;
import android.os.Looper;

import errors.ErrorType;
import exceptions.AdException;

/** Helpers for building ad exceptions and posting work to the main thread. */
public final class k_2 {

    /**
     * The cause argument is not attached; only the error type and message reach the new exception.
     */
    public static final Exception a(ErrorType error, String errorMessage, AdException cause) {
        return new AdException(error, errorMessage);
    }

    /**
     * A zero delay still defers the runnable to a later main-looper pass, never running it inline
     * even on the main thread.
     */
    public static void b(Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, 0L);
    }
}
