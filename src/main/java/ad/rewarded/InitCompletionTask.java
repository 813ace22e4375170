/*
 * Counts down a shared AtomicInteger of outstanding startup steps. The call that brings it to zero
 * logs, runs the guarded init action and starts a load for every id in AdManager.adUnitIds. The
 * log text names two steps, SDK init and config fetch.
 */
package ad.rewarded;

import app.log.Logger3;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class InitCompletionTask implements Function0 {
    public final RunOnce initAction;
    public final AtomicInteger pendingCount;

    public InitCompletionTask(AtomicInteger atomicInteger, RunOnce runOnce) {
        this.pendingCount = atomicInteger;
        this.initAction = runOnce;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // decrementAndGet lets only one caller see zero. For example, starting at 2, the first
        // call sees 1 and does nothing, and the second sees 0 and finishes init.
        if (this.pendingCount.decrementAndGet() == 0) {
            Logger3.d("admob_pk", 12, "Both SDK init and ad config fetch completed", false);
            this.initAction.invoke();
            Iterator<String> it = AdManager.adUnitIds.iterator();
            while (it.hasNext()) {
                List<String> list = AdManager.adUnitIds;
                AdManager.loadAdUnit(it.next());
            }
        }
        return Unit.INSTANCE;
    }
}
