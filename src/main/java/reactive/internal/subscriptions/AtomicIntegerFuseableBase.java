/*
 * An abstract base for queue-fused subscriptions whose state lives in the inherited AtomicInteger.
 * Both offer overloads are final and throw UnsupportedOperationException, so subclasses implement
 * only the read side of the queue contract.
 */
package reactive.internal.subscriptions;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.operators.QueueSubscription;

public abstract class AtomicIntegerFuseableBase<T>
  extends AtomicInteger
  implements QueueSubscription<T> {

  private static final long serialVersionUID = -6671519529404341862L;

  @Override
  public final boolean offer(T e) {
    throw new UnsupportedOperationException("Should not be called!");
  }

  @Override
  public final boolean offer(T v1, T v2) {
    throw new UnsupportedOperationException("Should not be called!");
  }
}
