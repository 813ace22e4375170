/*
 * Emits one fixed value to one subscriber and then completes, either on the first valid request
 * or, under sync fusion, through a single poll. The inherited int holds the state: 0 means not yet
 * emitted, 1 means emitted or cleared, 2 means cancelled. Only request's compareAndSet from 0 to 1
 * calls onNext, so repeated or concurrent requests deliver the value once.
 */
package reactive.internal.subscriptions;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.operators.QueueSubscription;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscriber;

public final class ScalarSubscription<T>
        extends AtomicInteger
        implements QueueSubscription<T> {

    private static final long serialVersionUID = -3830916580126663321L;

    public final Subscriber<? super T> subscriber;

    public final T value;

    public ScalarSubscription(Subscriber<? super T> subscriber, T value) {
        this.subscriber = subscriber;
        this.value = value;
    }

    @Override
    public final void request(long n) {
        if (SubscriptionHelper.validate(n)) {
            if (compareAndSet(0, 1)) {
                Subscriber<? super T> s = subscriber;
                s.onNext(value);
                // A cancel made inside onNext sets state 2, which suppresses onComplete.
                if (get() != 2) {
                    s.onComplete();
                }
            }
        }
    }

    @Override
    public final void cancel() {
        lazySet(2);
    }

    /**
     * Grants sync fusion (1) when asked for. The value is then read once through poll().
     */
    @Override
    public final int requestFusion(int mode) {
        return mode & 1;
    }

    @Override
    public final boolean offer(T v) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(T v1, T v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean isEmpty() {
        // Any state but 0 counts as empty, so after poll, clear or cancel the queue reads as
        // empty.
        return get() != 0;
    }

    @Override
    public final T poll() {
        if (get() == 0) {
            lazySet(1);
            return value;
        }
        return null;
    }

    @Override
    public final void clear() {
        lazySet(1);
    }
}
