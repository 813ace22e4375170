package rx.operators;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import java.util.NoSuchElementException;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * Turns a stream into a single result: exactly one item succeeds, none or several fail.
 */
public final class SingleElementSource<T> extends Single<T> {
    public final Observable source;

    public SingleElementSource(Observable stream) {
        this.source = stream;
    }

    @Override // app.stream.ApiCall
    public final void subscribeActual(SingleObserver<? super T> resultObserver) {
        this.source.subscribe(new SingleElementObserver<>(resultObserver));
    }

    public static final class SingleElementObserver<T> implements Observer<T>, Disposable {
        public boolean done;
        public T element;
        public final SingleObserver<? super T> downstream;

        public SingleElementObserver(SingleObserver resultObserver) {
            this.downstream = resultObserver;
        }

        @Override // app.stream.StreamObserver
        public final void onNext(T obj) {
            // After an error for a second item, any further items are dropped.
            if (this.done) {
                return;
            }
            // A second item ends the sequence at once: upstream is disposed and downstream gets an
            // error, so at most one onSuccess or onError is sent.
            if (this.element != null) {
                this.done = true;
                this.disposable.dispose();
                this.downstream.onError(new IllegalArgumentException("Sequence contains more than one element!"));
            } else {
                this.element = obj;
            }
        }

        @Override // app.stream.StreamObserver
        public final void onSubscribe(Disposable streamHandle) {
            // Only the first valid handle is accepted; a repeat subscription does not reach
            // downstream.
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
            Object obj = this.element;
            // The element is cleared before delivery so this observer does not keep a reference to
            // it.
            this.element = null;
            if (obj == null) {
                obj = null;
            }
            SingleObserver<? super T> resultObserver = this.downstream;
            // Completion with no item fails with NoSuchElementException instead of succeeding with
            // null.
            if (obj != null) {
                resultObserver.onSuccess((T) obj);
            } else {
                resultObserver.onError(new NoSuchElementException());
            }
        }

        @Override // app.stream.StreamObserver
        public final void onError(Throwable th) {
            // An error after a terminal event cannot go downstream again, so it goes to the global
            // plugin handler.
            if (this.done) {
                RxJavaPlugins.onError(th);
            } else {
                this.done = true;
                this.downstream.onError(th);
            }
        }
    }
}
