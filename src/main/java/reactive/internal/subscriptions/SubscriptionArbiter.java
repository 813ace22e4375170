/*
 * Keeps a subscriber's demand intact while the upstream Subscription is replaced: requests add to
 * a running total, produced counts subtract from it, and a newly set subscription is asked for
 * what is still outstanding. The inherited AtomicInteger is a work-in-progress counter. The thread
 * that raises it from 0 owns requested and subscription; other threads leave their changes in
 * pendingSubscription, pendingRequested or producedCount for drainSubscription to apply.
 */
package reactive.internal.subscriptions;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.exceptions.ProtocolViolationException;
import io.reactivex.rxjava3.internal.util.BackpressureHelper;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.reactivestreams.Subscription;

public class SubscriptionArbiter
        extends AtomicInteger
        implements Subscription {

    private static final long serialVersionUID = -2189523197179400958L;

    public final AtomicReference<Subscription> pendingSubscription;

    public final AtomicLong pendingRequested;

    public final AtomicLong producedCount;

    /**
     * The outstanding demand, changed only while the work counter is held; Long.MAX_VALUE means
     * unbounded and is never reduced.
     */
    public long requested;

    public Subscription subscription;

    public volatile boolean cancelled;

    /**
     * Set on request's fast path once requested reaches Long.MAX_VALUE; later request calls then
     * return at once.
     */
    public boolean unbounded;

    public SubscriptionArbiter() {
        this.pendingSubscription = new AtomicReference<Subscription>();
        this.pendingRequested = new AtomicLong();
        this.producedCount = new AtomicLong();
    }

    public void setSubscription(Subscription subscription) {
        setSubscriptionInternal(subscription);
    }

    public final void drainSubscription() {
        // missed counts the work rounds still owed; each pass subtracts what it handled, and calls
        // that arrive during a pass keep the count above zero so the loop runs again.
        int missed = 1;

        long requestAmount = 0L;
        Subscription requestTarget = null;

        for (; ; ) {

            Subscription ps = pendingSubscription.get();
            if (ps != null) {
                ps = pendingSubscription.getAndSet(null);
            }

            long pr = pendingRequested.get();
            if (pr != 0L) {
                pr = pendingRequested.getAndSet(0L);
            }

            long pe = producedCount.get();
            if (pe != 0L) {
                pe = producedCount.getAndSet(0L);
            }

            Subscription s = subscription;

            if (cancelled) {
                if (s != null) {
                    s.cancel();
                    subscription = null;
                }
                if (ps != null) {
                    ps.cancel();
                }
            } else {

                long r = requested;
                if (r != Long.MAX_VALUE) {
                    // For example, requested 5, pending 3 and produced 6 give 2, while produced 9
                    // would give -1, which is reported as a protocol violation and clamped to 0.
                    r = BackpressureHelper.addCap(r, pr);
                    if (r != Long.MAX_VALUE) {
                        r -= pe;
                        if (r < 0L) {
                            RxJavaPlugins.onError(new ProtocolViolationException("More produced than requested: " + r));
                            r = 0L;
                        }
                    }
                    requested = r;
                }

                // A new subscription replaces the old one without cancelling it and is asked for
                // the full remaining demand; an unchanged subscription is asked only for the newly
                // added amount.
                if (ps != null) {
                    subscription = ps;
                    if (r != 0L) {
                        requestAmount = BackpressureHelper.addCap(requestAmount, r);
                        requestTarget = ps;
                    }
                } else {
                    if (s != null && pr != 0L) {
                        requestAmount = BackpressureHelper.addCap(requestAmount, pr);
                        requestTarget = s;
                    }
                }
            }

            missed = addAndGet(-missed);
            if (missed == 0) {
                break;
            }
        }

        // The request call runs after the loop, outside the serialized section, and goes only to
        // the last target chosen; amounts from several passes are summed with addCap.
        if (requestAmount != 0L) {
            requestTarget.request(requestAmount);
        }
    }

    public final void setSubscriptionInternal(Subscription subscription) {
        if (cancelled) {
            subscription.cancel();
            return;
        }

        Objects.requireNonNull(subscription, "s is null");

        // Fast path: with no concurrent work, the subscription is installed directly and asked for
        // the demand read inside the section.
        if (get() == 0 && compareAndSet(0, 1)) {
            this.subscription = subscription;

            long r = requested;

            if (decrementAndGet() != 0) {
                drainSubscription();
            }

            if (r != 0L) {
                subscription.request(r);
            }

            return;
        }

        pendingSubscription.getAndSet(subscription);
        // If another thread holds the counter, the increment makes it drain again and pick up the
        // pending subscription; the cancelled check cancels the pending one if cancel raced in.
        if (getAndIncrement() != 0) {
            if (cancelled) {
                Subscription pending = pendingSubscription.getAndSet(null);
                if (pending != null) {
                    pending.cancel();
                }
            }
            return;
        }

        drainSubscription();
    }

    @Override
    public final void request(long n) {
        if (SubscriptionHelper.validate(n)) {
            if (unbounded) {
                return;
            }
            if (get() == 0 && compareAndSet(0, 1)) {

                long r = requested;

                if (r != Long.MAX_VALUE) {
                    r = BackpressureHelper.addCap(r, n);
                    requested = r;
                    if (r == Long.MAX_VALUE) {
                        unbounded = true;
                    }
                }
                Subscription current = subscription;

                if (decrementAndGet() != 0) {
                    drainSubscription();
                }

                if (current != null) {
                    current.request(n);
                }

                return;
            }

            BackpressureHelper.add(pendingRequested, n);

            if (getAndIncrement() != 0) {
                return;
            }

            drainSubscription();
        }
    }

    @Override
    public void cancel() {
        if (!cancelled) {
            cancelled = true;

            // Only a caller that wins the counter cancels here; otherwise the running drain sees
            // cancelled and cancels both subscriptions itself.
            if (getAndIncrement() == 0) {

                Subscription current = subscription;
                if (current != null) {
                    current.cancel();
                    subscription = null;
                }

                Subscription pending = pendingSubscription.getAndSet(null);
                if (pending != null) {
                    pending.cancel();
                }
            }
        }
    }
}
