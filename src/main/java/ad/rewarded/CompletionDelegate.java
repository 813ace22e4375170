/*
 * Adapts an InitCompletionTask to a Function0 that returns Unit, so that each invoke counts one
 * finished step toward the shared pending counter.
 */
package ad.rewarded;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CompletionDelegate implements Function0 {
    public final InitCompletionTask completion;

    public CompletionDelegate(InitCompletionTask initCompletionTask) {
        this.completion = initCompletionTask;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        this.completion.invoke();
        return Unit.INSTANCE;
    }
}
