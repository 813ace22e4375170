package rx.operators;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.CompletableObserver;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

/**
 * Turns a stream into a completion-only signal: items are dropped and only completion or error is
 * passed on.
 */
public final class CompletableWrapper<T> extends Completable {
    public final Observable source;

    public static final class CompletableWrapperObserver<T> implements Observer<T>, Disposable {
        public final CompletableObserver observer;

        public CompletableWrapperObserver(CompletableObserver completionListener) {
            this.observer = completionListener;
        }

        /**
         * Items are ignored on purpose; only the terminal event matters downstream.
         */
        @Override // app.stream.StreamObserver
        public final void onNext(T obj) {
        }

        @Override // app.stream.StreamObserver
        public final void onSubscribe(Disposable streamHandle) {
            // The handle is stored before the listener is told, so a dispose call from inside
            // onSubscribe can reach upstream.
            this.disposable = streamHandle;
            this.observer.onSubscribe(this);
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
            this.observer.onComplete();
        }

        @Override // app.stream.StreamObserver
        public final void onError(Throwable th) {
            this.observer.onError(th);
        }
    }

    public CompletableWrapper(Observable stream) {
        this.source = stream;
    }

    @Override // app.stream.CompletionStream
    public final void subscribeActual(CompletableObserver completionListener) {
        this.source.subscribe(new CompletableWrapperObserver<>(completionListener));
    }
}
