/*
 * Guards an action with a shared AtomicBoolean. Only the invoke that flips it from false to true
 * hands the action, wrapped in PaywallDispatchAction, to AdManager.runWhenReady. Later calls,
 * whether from the timeout or the completion counter, just return Unit.
 */
package ad.rewarded;

import app.paywall.handlers.PaywallDispatchAction;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RunOnce implements Function0 {
    public final Function0 action;
    public final AtomicBoolean started;

    public RunOnce(AtomicBoolean atomicBoolean, Function0 function0) {
        this.started = atomicBoolean;
        this.action = function0;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        if (this.started.compareAndSet(false, true)) {
            List<String> list = AdManager.adUnitIds;
            AdManager.runWhenReady(new PaywallDispatchAction(this.action, 1));
        }
        return Unit.INSTANCE;
    }
}
