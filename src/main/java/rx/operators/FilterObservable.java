package rx.operators;

import app.exceptions.FatalErrors;
import app.functions.ItemCondition;
import app.handles.StreamHandle;
import app.helpers.HandleChecks;

import app.stream.Stream;
import app.stream.StreamObserver;

import app.plugins.RxPlugins;

/**
 * Passes items through until one matches the predicate, sends that matching item too, then
 * completes.
 */
public final class FilterObservable<T> extends SingleUpstreamOperator<T, T> {
    public final ItemCondition<? super T> predicate;

    public static final class FilterObserver<T> implements StreamObserver<T>, StreamHandle {
        public final StreamObserver<? super T> downstream;
        public boolean done;
        public final ItemCondition<? super T> predicate;

        public FilterObserver(StreamObserver<? super T> streamObserver, ItemCondition<? super T> itemCondition) {
            this.downstream = streamObserver;
            this.predicate = itemCondition;
        }

        @Override // app.stream.StreamObserver
        public final void onNext(T obj) {
            // Once completed or failed, later items are ignored.
            if (this.done) {
                return;
            }
            StreamObserver<? super T> streamObserver = this.downstream;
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
                FatalErrors.rethrowIfFatal(th);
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
        public final void onSubscribe(StreamHandle streamHandle) {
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
            this.downstream.onComplete();
        }

        @Override // app.stream.StreamObserver
        public final void onError(Throwable th) {
            // A second terminal error is routed to the global plugin handler instead of
            // downstream.
            if (this.done) {
                RxPlugins.onError(th);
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
    public FilterObservable(SkipObservable skipObservable, ItemCondition itemCondition) {
        super(skipObservable);
        this.predicate = itemCondition;
    }

    @Override // app.stream.Stream
    public final void subscribeActual(StreamObserver<? super T> streamObserver) {
        ((Stream) this.source).subscribe(new FilterObserver<>(streamObserver, this.predicate));
    }
}
