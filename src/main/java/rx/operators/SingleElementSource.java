package rx.operators;

import app.handles.StreamHandle;
import app.helpers.HandleChecks;

import app.stream.ApiCall;
import app.stream.ResultObserver;
import app.stream.Stream;
import app.stream.StreamObserver;

import java.util.NoSuchElementException;

import app.plugins.RxPlugins;

/**
 * Turns a stream into a single result: exactly one item succeeds, none or several fail.
 */
public final class SingleElementSource<T> extends ApiCall<T> {
    public final Stream source;

    public SingleElementSource(Stream stream) {
        this.source = stream;
    }

    @Override // app.stream.ApiCall
    public final void subscribeActual(ResultObserver<? super T> resultObserver) {
        this.source.subscribe(new SingleElementObserver<>(resultObserver));
    }

    public static final class SingleElementObserver<T> implements StreamObserver<T>, StreamHandle {
        public boolean done;
        public T element;
        public final ResultObserver<? super T> downstream;

        public SingleElementObserver(ResultObserver resultObserver) {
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
        public final void onSubscribe(StreamHandle streamHandle) {
            // Only the first valid handle is accepted; a repeat subscription does not reach
            // downstream.
            if (HandleChecks.validate(this.disposable, streamHandle)) {
                this.disposable = streamHandle;
                this.downstream.onSubscribe(this);
            }
        }

        @Override // app.handles.StreamHandle
        public final void dispose() {
            this.disposable.dispose();
        }

        public StreamHandle disposable;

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
            ResultObserver<? super T> resultObserver = this.downstream;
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
                RxPlugins.onError(th);
            } else {
                this.done = true;
                this.downstream.onError(th);
            }
        }
    }
}
