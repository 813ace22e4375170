/*
 * Holds the collaborators for delayed work, all fixed at construction: a PackManager that
 * schedules WorkItems, a DelayScheduler, an x_2 instance and a map of pending requests.
 * DelayedWorkRunnable reads the PackManager from here when it fires.
 */
package app.work;

import androidx.annotation.NonNull;
import androidx.work.r_2;
import androidx.work.x_2;

import java.util.HashMap;

import scheduling.DelayScheduler;

public final class DelayedWorkTracker {
    public final PackManager scheduler;
    public final DelayScheduler delayQueue;
    public final x_2 statusTracker;
    public final HashMap pendingRequests;

    public static final int flags;

    public DelayedWorkTracker(@NonNull PackManager packManager, @NonNull DelayScheduler delayScheduler, @NonNull x_2 tracker) {
        this.scheduler = packManager;
        this.delayQueue = delayScheduler;
        this.statusTracker = tracker;
        // pendingRequests starts empty and is a raw HashMap, so its key and value types are
        // unchecked.
        this.pendingRequests = new HashMap();
    }

    static {
        // flags is always 0.
        flags = 0;
        r_2.e("DelayedWorkTracker");
    }
}
