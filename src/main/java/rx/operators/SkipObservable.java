package rx.operators;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.ObservableSource;

/**
 * Drops the first skipCount items and passes the rest through, along with completion and error,
 * unchanged.
 */
public final class SkipObservable<T> extends SingleUpstreamOperator<T, T> {
    public final long skipCount;

    public static final class SkipObserver<T> implements Observer<T>, Disposable {
        public final Observer<? super T> downstream;
        public long remaining;

        public SkipObserver(Observer<? super T> streamObserver, long j) {
            this.downstream = streamObserver;
            this.remaining = j;
        }

        @Override // app.stream.StreamObserver
        public final void onNext(T obj) {
            long j = this.remaining;
            // Counts down until zero and then forwards every later item; with a count of 2, items
            // 3 onwards pass.
            if (j != 0) {
                this.remaining = j - 1;
            } else {
                this.downstream.onNext(obj);
            }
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
            this.downstream.onComplete();
        }

        @Override // app.stream.StreamObserver
        public final void onError(Throwable th) {
            this.downstream.onError(th);
        }
    }

    public SkipObservable(ObservableSource streamSource) {
        super(streamSource);
        // Always 1, so only the first upstream item is dropped.
        this.skipCount = 1L;
    }

    @Override // app.stream.Stream
    public final void subscribeActual(Observer<? super T> streamObserver) {
        ((Observable) this.source).subscribe(new SkipObserver<>(streamObserver, this.skipCount));
    }
}
