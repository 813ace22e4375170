package rx.operators;

import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * Passes items through until one matches the predicate, sends that matching item too, then
 * completes.
 */
public final class FilterObservable<T> extends SingleUpstreamOperator<T, T> {
    public final Predicate<? super T> predicate;

    public static final class FilterObserver<T> implements Observer<T>, Disposable {
        public final Observer<? super T> downstream;
        public boolean done;
        public final Predicate<? super T> predicate;

        public FilterObserver(Observer<? super T> streamObserver, Predicate<? super T> itemCondition) {
            this.downstream = streamObserver;
            this.predicate = itemCondition;
        }

        @Override // app.stream.StreamObserver
        public final void onNext(T obj) {
            // Once completed or failed, later items are ignored.
            if (this.done) {
                return;
            }
            Observer<? super T> streamObserver = this.downstream;
            // The item goes downstream before the test, so the item that ends the stream is still
            // delivered.
            streamObserver.onNext(obj);
            try {
                if (!this.predicate.test(obj)) {
                    return;
                }
            } catch (Throwable th) {
                // Fatal errors are rethrown; any other predicate failure disposes upstream and
                // becomes a stream error.
                Exceptions.throwIfFatal(th);
                this.disposable.dispose();
                onError(th);
                return;
            }
            // done is set before disposing and completing, so an onComplete arriving from upstream
            // afterwards is dropped.
            this.done = true;
            this.disposable.dispose();
            streamObserver.onComplete();
        }

        @Override // app.stream.StreamObserver
        public final void onSubscribe(Disposable streamHandle) {
            if (DisposableHelper.validate(this.disposable, streamHandle)) {
                this.disposable = streamHandle;
                this.downstream.onSubscribe(this);
            }
        }

        @Override // app.handles.StreamHandle
        public final void dispose() {
            this.disposable.dispose();
        }

        @Override // io.reactivex.rxjava3.disposables.Disposable
        public final boolean isDisposed() {
            return this.disposable.isDisposed();
        }

        public Disposable disposable;

        @Override // app.stream.StreamObserver
        public final void onComplete() {
            if (this.done) {
                return;
            }
            this.done = true;
            this.downstream.onComplete();
        }

        @Override // app.stream.StreamObserver
        public final void onError(Throwable th) {
            // A second terminal error is routed to the global plugin handler instead of
            // downstream.
            if (this.done) {
                RxJavaPlugins.onError(th);
                return;
            }
            this.done = true;
            this.downstream.onError(th);
        }
    }

    /**
     * Built on the skip operator, so the first upstream item never reaches the predicate or
     * downstream.
     */
    public FilterObservable(SkipObservable skipObservable, Predicate itemCondition) {
        super(skipObservable);
        this.predicate = itemCondition;
    }

    @Override // app.stream.Stream
    public final void subscribeActual(Observer<? super T> streamObserver) {
        ((Observable) this.source).subscribe(new FilterObserver<>(streamObserver, this.predicate));
    }
}
