/*
 * A Single that subscribes its source through a new SubscribeObserver tied to a CompletableSource,
 * so the source's result reaches the observer unless that completable terminates first.
 */
package app.reactive;

import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;

public final class CreateSingle<T> extends Single<T> {

    public final SingleSource source;
    public final CompletableSource scheduler;

    public CreateSingle(SingleSource source, CompletableSource scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected final void subscribeActual(SingleObserver<? super T> observer) {
        SubscribeObserver<T> parent = new SubscribeObserver<>(scheduler, observer);
        source.subscribe(parent);
    }
}
