/*
 * Runs one of five actions on a stored target, chosen by the type code set at construction; any
 * code above 3 takes the default branch.
 */
package worker.runnable;

import com.applovin.impl.l4_2;
import com.applovin.impl.r3_2;

import disposable.LifecycleDisposable;

public final class DispatchRunnable implements Runnable {
    public final int type;
    public final Object target;

    public DispatchRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                ((AdEventListener.Action) this.target).perform();
                return;
            case 1:
                // The target is cast to the lifecycle observer type and removes itself as an
                // observer from the object it holds.
                autodispose2.androidx.lifecycle.a_2.b_2 observer = (autodispose2.androidx.lifecycle.a_2.b_2) ((LifecycleDisposable) this.target);
                observer.b.removeObserver(observer);
                return;
            case 2:
                l4_2.b((l4_2) this.target);
                return;
            case 3:
                r3_2.d((r3_2) this.target);
                return;
            default:
                com.mbridge.msdk.config.component.info.provider.subprovider.b_2.a((com.mbridge.msdk.config.component.info.provider.subprovider.b_2) this.target);
                return;
        }
    }
}
