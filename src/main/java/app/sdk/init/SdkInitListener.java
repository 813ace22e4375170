/*
 * Callback from DebugLogger whose mode picks the work done when a true result arrives; a false
 * result does nothing. Mode 0 starts TelemetryCore and its periodic SamplerTask. Any other mode
 * loads FilterManager and turns it on when it has pending entries. Each step first asks ErrorGuard
 * whether the class is disabled, and any Throwable goes to ErrorGuard.handleError instead of
 * reaching the caller.
 */
package app.sdk.init;

import app.filter.FilterManager;

import com.facebook.g_2;
import com.facebook.q_2;

import worker.runnable.DebugLogger;
import guard.ErrorGuard;
import watchdog.SamplerTask;
import watchdog.TelemetryCore;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SdkInitListener implements DebugLogger.Listener {
    public final int mode;

    public SdkInitListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onResult(boolean enabled) {
        switch (mode) {
            case 0:
                // Starts the telemetry once and schedules the sampler every 500 ms
                if (enabled) {
                    AtomicBoolean flag = TelemetryCore.started;
                    Class<TelemetryCore> cls = TelemetryCore.class;
                    // The lock on the TelemetryCore class and the getAndSet on its started flag
                    // make the start one-time: a second or concurrent true result finds the flag
                    // already set and skips it.
                    synchronized (cls) {
                        if (!ErrorGuard.isDisabled(cls)) {
                            try {
                                if (!TelemetryCore.started.getAndSet(true)) {
                                    g_2 sdk = g_2.a;
                                    if (q_2.c()) {
                                        TelemetryCore.initialize();
                                    }
                                    int counter = SamplerTask.counter;
                                    if (!ErrorGuard.isDisabled(SamplerTask.class)) {
                                        try {
                                            // Initial delay 0 runs the first sample at once. If
                                            // scheduling fails, the error is reported against
                                            // SamplerTask, and the started flag stays set, so a
                                            // later call does not retry.
                                            SamplerTask.executor.scheduleWithFixedDelay(SamplerTask.task, 0L, 500L, TimeUnit.MILLISECONDS);
                                        } catch (Throwable t) {
                                            ErrorGuard.handleError(SamplerTask.class, t);
                                        }
                                    }
                                }
                            } catch (Throwable t) {
                                ErrorGuard.handleError(cls, t);
                            }
                        }
                    }
                }
                break;
            default:
                if (enabled) {
                    FilterManager manager = FilterManager.instance;
                    if (!ErrorGuard.isDisabled(FilterManager.class)) {
                        try {
                            manager.load();
                            // With nothing pending, enabled keeps whatever value it already had.
                            if (!FilterManager.pending.isEmpty()) {
                                FilterManager.enabled = true;
                            }
                        } catch (Throwable t) {
                            ErrorGuard.handleError(FilterManager.class, t);
                        }
                    }
                }
                break;
        }
    }
}
