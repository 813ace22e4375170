/*
 * Delivers at most one item, supplied later through onSuccess or emit, to a downstream subscriber,
 * using the inherited int to settle the race between the item arriving and the first request. The
 * states are: 0 for neither; 1 for an item stored without a request; 2 for requested without an
 * item; 3 for delivered; 4 for cancelled; 8 for async-fused and waiting; 16 for a fused item
 * ready; and 32 for a fused item taken or cleared.
 */
package reactive.internal.subscriptions;

import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscriber;

public class SingleItemSubscription<T>
        extends AtomicIntegerFuseableBase<T> {

    private static final long serialVersionUID = -2151279923272604993L;

    public final Subscriber<? super T> downstream;

    public T item;

    public SingleItemSubscription(Subscriber<? super T> downstream) {
        this.downstream = downstream;
    }

    public final void emit(T value) {
        int state = get();
        for (; ; ) {
            Subscriber<? super T> subscriber = downstream;
            // fused mode: the value is handed over through poll()
            if (state == 8) {
                item = value;
                lazySet(16);
                subscriber.onNext(null);
                if (get() != 4) {
                    subscriber.onComplete();
                }
                return;
            }

            // Any state other than 0 or 2 (stored, delivered, cancelled, fused) ignores the new
            // value, so only the first emit counts.
            if ((state & ~2) != 0) {
                return;
            }

            // already requested: deliver right away
            if (state == 2) {
                lazySet(3);
                subscriber.onNext(value);
                if (get() != 4) {
                    subscriber.onComplete();
                }
                return;
            }

            item = value;
            // The item is written before the 0-to-1 CAS, so a request that later sees state 1
            // finds it. If the CAS fails because request set 2 meanwhile, the loop rereads the
            // state and delivers directly.
            if (compareAndSet(0, 1)) {
                return;
            }

            state = get();
            if (state == 4) {
                item = null;
                return;
            }
        }
    }

    public void onSuccess(T value) {
        emit(value);
    }

    @Override
    public final int requestFusion(int mode) {
        // Grants async fusion (2) when asked for and enters the fused-waiting state.
        if ((mode & 2) != 0) {
            lazySet(8);
            return 2;
        }
        return 0;
    }

    @Override
    public final boolean isEmpty() {
        return get() != 16;
    }

    @Override
    public final T poll() {
        if (get() == 16) {
            lazySet(32);

            T v = item;

            item = null;

            return v;
        }
        return null;
    }

    @Override
    public final void clear() {
        lazySet(32);
        item = null;
    }

    @Override
    public final void request(long n) {
        if (SubscriptionHelper.validate(n)) {
            for (; ; ) {
                int state = get();
                // Only states 0 and 1 are acted on; after delivery, cancellation or fusion,
                // request returns without effect.
                if ((state & ~1) != 0) {
                    return;
                }
                if (state == 1) {
                    if (compareAndSet(1, 3)) {
                        T v = item;

                        if (v != null) {
                            item = null;
                            Subscriber<? super T> subscriber = downstream;
                            subscriber.onNext(v);
                            if (get() != 4) {
                                subscriber.onComplete();
                            }
                        }
                    }
                    return;
                }
                if (compareAndSet(0, 2)) {
                    return;
                }
            }
        }
    }

    @Override
    public final void cancel() {
        set(4);

        item = null;
    }
}
