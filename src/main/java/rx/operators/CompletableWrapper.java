package rx.operators;

import app.handles.StreamHandle;
import app.reactive.CompletionListener;

import app.stream.CompletionStream;
import app.stream.Stream;
import app.stream.StreamObserver;

/**
 * Turns a stream into a completion-only signal: items are dropped and only completion or error is
 * passed on.
 */
public final class CompletableWrapper<T> extends CompletionStream {
    public final Stream source;

    public static final class CompletableWrapperObserver<T> implements StreamObserver<T>, StreamHandle {
        public final CompletionListener observer;

        public CompletableWrapperObserver(CompletionListener completionListener) {
            this.observer = completionListener;
        }

        /**
         * Items are ignored on purpose; only the terminal event matters downstream.
         */
        @Override // app.stream.StreamObserver
        public final void onNext(T obj) {
        }

        @Override // app.stream.StreamObserver
        public final void onSubscribe(StreamHandle streamHandle) {
            // The handle is stored before the listener is told, so a dispose call from inside
            // onSubscribe can reach upstream.
            this.disposable = streamHandle;
            this.observer.onSubscribe(this);
        }

        @Override // app.handles.StreamHandle
        public final void dispose() {
            this.disposable.dispose();
        }

        public StreamHandle disposable;

        @Override // app.stream.StreamObserver
        public final void onComplete() {
            this.observer.onComplete();
        }

        @Override // app.stream.StreamObserver
        public final void onError(Throwable th) {
            this.observer.onError(th);
        }
    }

    public CompletableWrapper(Stream stream) {
        this.source = stream;
    }

    @Override // app.stream.CompletionStream
    public final void subscribeActual(CompletionListener completionListener) {
        this.source.subscribe(new CompletableWrapperObserver<>(completionListener));
    }
}
