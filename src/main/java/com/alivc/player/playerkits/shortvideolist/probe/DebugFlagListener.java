/*
 * Mirrors a debug logger's enabled state into the shared DebugFlags.enabled flag. It also offers a
 * helper that appends a prefix, a long and a suffix to a builder.
 */
package com.alivc.player.playerkits.shortvideolist.probe;

import worker.runnable.DebugLogger;

import flags.DebugFlags;
import guard.ErrorGuard;

public final class DebugFlagListener implements DebugLogger.Listener {
    /**
     * Appends in order, so prefix "id=", value 42 and suffix ";" add "id=42;".
     */
    public static void appendValues(StringBuilder builder, String prefix, long value, String suffix) {
        builder.append(prefix);
        builder.append(value);
        builder.append(suffix);
    }

    @Override // worker.runnable.DebugLogger.Listener
    public void onEnabledChanged(boolean enabled) {
        if (enabled) {
            DebugFlags debugFlags = DebugFlags.instance;
            // The write is skipped while ErrorGuard reports DebugFlags disabled. Any throwable
            // from the set goes to ErrorGuard instead of propagating back into the logger.
            if (!ErrorGuard.isDisabled(DebugFlags.class)) {
                try {
                    DebugFlags.enabled.set(true);
                } catch (Throwable e) {
                    ErrorGuard.handleError(DebugFlags.class, e);
                }
            }
        } else {
            DebugFlags debugFlags = DebugFlags.instance;
            // Same guard and error routing as the enabled branch, writing false instead.
            if (!ErrorGuard.isDisabled(DebugFlags.class)) {
                try {
                    DebugFlags.enabled.set(false);
                } catch (Throwable e) {
                    ErrorGuard.handleError(DebugFlags.class, e);
                }
            }
        }
    }
}
