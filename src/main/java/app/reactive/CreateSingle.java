package app.reactive;

import completables.Scheduler;
import sources.SingleSource;
import streams.ApiCall;
import streams.SingleObserver;

public final class CreateSingle<T> extends ApiCall<T> {

    public final SingleSource source;
    public final Scheduler scheduler;

    public CreateSingle(SingleSource source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    public final void subscribeActual(SingleObserver<? super T> observer) {
        // Each subscriber gets its own SubscribeObserver, so scheduled work and terminal state are
        // never shared between subscriptions.
        SubscribeObserver<T> parent = new SubscribeObserver<>(scheduler, observer);
        source.subscribe(parent);
    }
}
