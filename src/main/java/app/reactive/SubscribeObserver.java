/*
 * Relays one result from a source to a downstream observer while also watching a
 * CompletableSource. If that completable completes, the source is disposed and the downstream
 * receives nothing; if it errors, the error goes downstream instead. The upstream reference
 * doubles as the terminal flag: it is set to DISPOSED on success, error or disposal, and later
 * signals are then dropped.
 */
package app.reactive;

import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.observers.DisposableCompletableObserver;

import java.util.concurrent.atomic.AtomicReference;

public final class SubscribeObserver<T> implements SingleObserver, Disposable {

    public final AtomicReference<Disposable> upstream = new AtomicReference<>();
    public final AtomicReference<Disposable> resource = new AtomicReference<>();
    public final CompletableSource scheduler;
    public final SingleObserver<? super T> downstream;

    public SubscribeObserver(CompletableSource scheduler, SingleObserver downstream) {
        this.scheduler = scheduler;
        this.downstream = downstream;
    }

    @Override
    public final void onSubscribe(Disposable upstream) {
        DisposableCompletableObserver callback = new DisposableCompletableObserver() {
            @Override
            public final void onComplete() {
                resource.lazySet(DisposableHelper.DISPOSED);
                DisposableHelper.dispose(SubscribeObserver.this.upstream);
            }

            @Override
            public final void onError(Throwable ex) {
                // Marking resource DISPOSED first makes the dispose call inside onError a no-op
                // for this already finished callback.
                resource.lazySet(DisposableHelper.DISPOSED);
                SubscribeObserver.this.onError(ex);
            }
        };
        // setOnce on resource lets only the first onSubscribe proceed. The downstream is told
        // first so it can dispose early. The completable is subscribed before upstream is stored:
        // if it completes synchronously, upstream already holds DISPOSED, and setOnce then
        // disposes the incoming upstream.
        if (DisposableHelper.setOnce(resource, callback)) {
            downstream.onSubscribe(this);
            scheduler.subscribe(callback);
            DisposableHelper.setOnce(this.upstream, upstream);
        }
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(resource);
        DisposableHelper.dispose(upstream);
    }

    @Override
    public final boolean isDisposed() {
        return upstream.get() == DisposableHelper.DISPOSED;
    }

    @Override
    public final void onError(Throwable e) {
        if (upstream.get() == DisposableHelper.DISPOSED) {
            return;
        }
        upstream.lazySet(DisposableHelper.DISPOSED);
        DisposableHelper.dispose(resource);
        downstream.onError(e);
    }

    @Override
    public final void onSuccess(Object value) {
        if (upstream.get() == DisposableHelper.DISPOSED) {
            return;
        }
        upstream.lazySet(DisposableHelper.DISPOSED);
        DisposableHelper.dispose(resource);
        downstream.onSuccess((T) value);
    }
}
