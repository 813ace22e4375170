/*
 * Runnable that, when run, hands its stored WorkItem to the schedule method of the tracker's
 * PackManager.
 */
package app.work;

import androidx.work.r_2;

import workmodel.WorkItem;

public final class DelayedWorkRunnable implements Runnable {
    public final DelayedWorkTracker tracker;
    public final WorkItem request;

    public DelayedWorkRunnable(DelayedWorkTracker delayedWorkTracker, WorkItem workItem) {
        this.tracker = delayedWorkTracker;
        this.request = workItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        r_2 logger = r_2.c();
        int i = DelayedWorkTracker.flags;
        logger.getClass();
        // The scheduler is read from the tracker at run time, not captured when this runnable is
        // built.
        this.tracker.scheduler.schedule(this.request);
    }
}
