/*
 * Fallback Runnable: if the shared done flag is still false when it runs, it logs a timeout and
 * forces the init action. The RunOnce guard keeps the action from running twice.
 */
package ad.rewarded;

import app.log.Logger3;

import java.util.concurrent.atomic.AtomicBoolean;

public final class InitTimeoutTask implements Runnable {
    public final RunOnce initAction;
    public final AtomicBoolean done;

    public InitTimeoutTask(AtomicBoolean atomicBoolean, RunOnce runOnce) {
        this.done = atomicBoolean;
        this.initAction = runOnce;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (!this.done.get()) {
            Logger3.e("admob_pk", "Ad init timed out after 30000ms, force completing");
            this.initAction.invoke();
        }
    }
}
