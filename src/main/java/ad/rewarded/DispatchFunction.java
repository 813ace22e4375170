/*
 * A single Function1 that branches on kind. Kind 0 treats the argument as an error message from
 * fetching ad unit ids, logs it and still counts the fetch as done. Any other kind passes a
 * Boolean to PerfSamplingInitTask.runApplyRates.
 */
package ad.rewarded;

import app.log.Logger3;

import com.white.light.valvora.settings.PerfSamplingInitTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DispatchFunction implements Function1 {
    public final int kind;
    public final Object target;

    public DispatchFunction(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                InitCompletionTask initCompletionTask = (InitCompletionTask) this.target;
                Logger3.e("admob_pk", "fetchAllAdUnitIds failed during init: " + ((String) obj));
                // Called even on failure, so the shared pending count still reaches zero and init
                // is not left waiting on the fetch.
                initCompletionTask.invoke();
                return Unit.INSTANCE;
            default:
                return PerfSamplingInitTask.runApplyRates((PerfSamplingInitTask) this.target, (Boolean) obj);
        }
    }
}
