/*
 * Calls onUpdate(true) on each listener in ListenerRegistry unless ErrorGuard blocks the registry
 * class, then clears the shared notifying flag.
 */
package worker.runnable;

import guard.ErrorGuard;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ListenerNotifier implements Runnable {
    public ListenerNotifier() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        AtomicBoolean notifying = ListenerRegistry.notifying;
        if (ErrorGuard.isBlocked(ListenerRegistry.class)) {
            return;
        }
        try {
            try {
                ArrayList listeners = ListenerRegistry.listeners;
                // The size is read once, so listeners added during the pass are not called this
                // time.
                int size = listeners.size();
                int i = 0;
                while (i < size) {
                    Object listener = listeners.get(i);
                    i++;
                    ((ListenerRegistry.Listener) listener).onUpdate(true);
                }
            } finally {
                // Cleared in finally, so the flag resets even when a listener throws; the
                // throwable then goes to ErrorGuard.handle.
                notifying.set(false);
            }
        } catch (Throwable e) {
            ErrorGuard.handle(ListenerRegistry.class, e);
        }
    }
}
