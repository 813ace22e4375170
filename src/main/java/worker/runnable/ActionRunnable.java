/*
 * Runs one of four actions on a stored target, picked by the type code given at construction; any
 * code other than 0, 1 or 2 takes the default branch.
 */
package worker.runnable;

import android.os.Handler;
import android.os.Looper;

import animation.AnimatedLayerDrawable;
import animation.DrawableTask;

import com.applovin.impl.m2_2;
import com.applovin.impl.r3_2;

import java.util.concurrent.Semaphore;

import layer.RootLayer;

public final class ActionRunnable implements Runnable {
    public final int type;
    public final Object target;

    public ActionRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                ((PurchaseCallback.Listener) this.target).getClass();
                return;
            case 1:
                AnimatedLayerDrawable drawable = (AnimatedLayerDrawable) this.target;
                Semaphore semaphore = drawable.progressLock;
                RootLayer layer = drawable.rootLayer;
                if (layer != null) {
                    try {
                        try {
                            // Holding the progress lock keeps this update from overlapping other
                            // holders of the semaphore while the layer takes the animator's
                            // current value.
                            semaphore.acquire();
                            layer.setProgress(drawable.animator.getValue());
                            if (AnimatedLayerDrawable.invalidateOnMainThread && drawable.dirty) {
                                // The handler and the invalidate task are created together on
                                // first need and then reused, and posting moves the invalidation
                                // onto the main thread.
                                if (drawable.mainHandler == null) {
                                    drawable.mainHandler = new Handler(Looper.getMainLooper());
                                    drawable.invalidateTask = new DrawableTask(drawable, 0);
                                }
                                drawable.mainHandler.post(drawable.invalidateTask);
                            }
                        } finally {
                            semaphore.release();
                        }
                    } catch (InterruptedException ignored) {
                    }
                }
                return;
            case 2:
                m2_2.c((com.applovin.impl.sdk.l_2) this.target);
                return;
            default:
                ((r3_2) this.target).h();
                return;
        }
    }
}
