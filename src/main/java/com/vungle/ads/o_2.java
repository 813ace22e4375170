/*
 * Runnable whose constructor value picks the work: 0 calls p_2.b(); any other value runs
 * DeferredJob.execute() unless ErrorGuard reports GuardedTask disabled, passing any Throwable to
 * ErrorGuard.handleThrowable instead of letting it escape.
 */
package com.vungle.ads;

import jobs.DeferredJob;
import safety.ErrorGuard;
import tasks.GuardedTask;

public final class o_2 implements Runnable {
    public final int a;

    public o_2(int i2) {
        this.a = i2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The constructor argument selects which task this runnable performs.
        switch (this.a) {
            case 0:
                // Unguarded, unlike the default branch: anything p_2.b() throws escapes run.
                p_2.b();
                return;
            default:
                if (!ErrorGuard.isDisabled(GuardedTask.class)) {
                    try {
                        DeferredJob.execute();
                        return;
                    } catch (Throwable th) {
                        ErrorGuard.handleThrowable(GuardedTask.class, th);
                        return;
                    }
                }
                return;
        }
    }
}
