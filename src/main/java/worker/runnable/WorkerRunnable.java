/*
 * Wraps either a purchase listener or a CoroutineWorker; the constructor used sets the type, and
 * run calls onSuccess on the listener or passes the worker to CoroutineWorker.a.
 */
package worker.runnable;

import androidx.work.CoroutineWorker;

public final class WorkerRunnable implements Runnable {
    public final int type;
    public final Object target;

    public WorkerRunnable(PurchaseCallback.Listener listener, PurchaseData data) {
        this.type = 0;
        this.target = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any type other than 0 takes the worker branch.
        switch (this.type) {
            case 0:
                ((PurchaseCallback.Listener) this.target).onSuccess();
                return;
            default:
                CoroutineWorker.a((CoroutineWorker) this.target);
                return;
        }
    }

    public WorkerRunnable(CoroutineWorker worker) {
        this.type = 1;
        this.target = worker;
    }
}
