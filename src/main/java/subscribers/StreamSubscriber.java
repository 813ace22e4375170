/*
 * Sits between an upstream and a downstream subscriber. It rejects a second onSubscribe and
 * non-positive requests, and uses its own atomic counter to keep onNext from overlapping terminal
 * signals. Requests made before upstream arrives wait in requested, and terminal signals go
 * through errors.
 */
package subscribers;

import io.reactivex.rxjava3.core.FlowableSubscriber;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.internal.util.AtomicThrowable;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

public final class StreamSubscriber<T> extends AtomicInteger implements FlowableSubscriber<T>, Subscription {
    private static final long serialVersionUID = -4945028590049415624L;
    public final Subscriber<? super T> downstream;
    public final AtomicThrowable errors = new AtomicThrowable();
    public final AtomicLong requested = new AtomicLong();
    public final AtomicReference<Subscription> upstream = new AtomicReference<>();
    public final AtomicBoolean once = new AtomicBoolean();
    public volatile boolean done;

    public StreamSubscriber(Subscriber<? super T> actual) {
        this.downstream = actual;
    }

    @Override // streams.Subscriber
    public final void onSubscribe(Subscription s) {
        // The first call hands this object downstream before attaching upstream, so any requests
        // the downstream makes meanwhile build up in requested and are then forwarded by
        // deferredSetOnce.
        if (this.once.compareAndSet(false, true)) {
            this.downstream.onSubscribe(this);
            SubscriptionHelper.deferredSetOnce(this.upstream, this.requested, s);
            return;
        }
        // A repeated subscription is cancelled together with the current one, and the violation
        // goes downstream as an error.
        s.cancel();
        cancel();
        onError(new IllegalStateException("\u00a72.12 violated: onSubscribe must be called at most once"));
    }

    @Override // streams.Subscriber
    public final void onNext(T t) {
        // An item is emitted only when no other signal is in progress, and an item that arrives
        // while the counter is non-zero is dropped.
        if (get() == 0 && compareAndSet(0, 1)) {
            Subscriber<? super T> subscriber = this.downstream;
            subscriber.onNext(t);
            // A non-zero result means onError or onComplete ran during the emission, so the
            // deferred terminal signal is delivered here.
            if (decrementAndGet() != 0) {
                this.errors.tryTerminateConsumer(subscriber);
            }
        }
    }

    @Override // streams.Subscriber
    public final void onError(Throwable t) {
        this.done = true;
        Subscriber<? super T> subscriber = this.downstream;
        AtomicThrowable errorAccumulator = this.errors;
        // If the counter was already non-zero, the onNext in progress delivers the error when it
        // finishes.
        if (errorAccumulator.tryAddThrowableOrReport(t) && getAndIncrement() == 0) {
            errorAccumulator.tryTerminateConsumer(subscriber);
        }
    }

    @Override // streams.Subscriber
    public final void onComplete() {
        this.done = true;
        Subscriber<? super T> subscriber = this.downstream;
        AtomicThrowable errorAccumulator = this.errors;
        if (getAndIncrement() == 0) {
            errorAccumulator.tryTerminateConsumer(subscriber);
        }
    }

    @Override // streams.Subscription
    public final void request(long n) {
        // A zero or negative amount cancels upstream and fails the stream instead of being
        // forwarded.
        if (n <= 0) {
            cancel();
            onError(new IllegalArgumentException(
                    "\u00a73.9 violated: positive request amount required but it was " + n));
            return;
        }
        SubscriptionHelper.deferredRequest(this.upstream, this.requested, n);
    }

    @Override // streams.Subscription
    public final void cancel() {
        // After a terminal signal, upstream is not cancelled again.
        if (!this.done) {
            SubscriptionHelper.cancel(this.upstream);
        }
    }
}
