package app.paywall.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.log.Logger3;

/**
 * Action 0 removes a pendant view from its host. (The merged class's other action, an
 * IronSource-internal call, is left out.)
 */
public final class PendantRunnable implements Runnable {
    public final Object target;
    public final Object argument;

    public PendantRunnable(int i, Object obj, Object obj2) {
        this.action = i;
        this.target = obj;
        this.argument = obj2;
    }

    public final int action;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                View view = (View) this.target;
                ViewGroup viewGroup = (ViewGroup) this.argument;
                // Remove only while the view still belongs to this host and the host is attached.
                // Otherwise the view was moved or the screen is gone, so the skip is only logged.
                if (view.getParent() == viewGroup && viewGroup.isAttachedToWindow()) {
                    viewGroup.removeView(view);
                    Logger3.d("FirstRechargePendant", 12, "removed pendant from parent", false);
                } else {
                    ViewParent parent = view.getParent();
                    boolean hostAttached = viewGroup.isAttachedToWindow();
                    Logger3.d("FirstRechargePendant", 12, "skip remove pendant parent=" + parent + " hostAttached=" + hostAttached, false);
                }
                return;
            default:
                return;
        }
    }
}
