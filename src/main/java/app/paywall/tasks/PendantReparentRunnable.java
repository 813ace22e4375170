package app.paywall.tasks;

import android.view.ViewGroup;
import android.view.ViewParent;

import app.log.Logger3;

import com.white.light.valvora.R;
import com.white.light.valvora.paywall.impl.FirstRechargePendantServiceImpl;
import com.white.light.valvora.paywall.ui.FirstRechargePendantView;

/**
 * Action 0 moves the pendant from oldParent to newParent. (The merged class's other action, an
 * AppsFlyer-internal call, is left out.)
 */
public final class PendantReparentRunnable implements Runnable {
    public final int action;
    public final Object target;
    public final Object argument;
    public final Object extra;

    @Override // java.lang.Runnable
    public final void run() {
        ViewGroup currentParent = null;
        switch (this.action) {
            case 0:
                FirstRechargePendantView pendantView = (FirstRechargePendantView) this.target;
                ViewGroup newParent = (ViewGroup) this.argument;
                ViewGroup oldParent = (ViewGroup) this.extra;
                ViewParent parent = pendantView.getParent();
                if (parent instanceof ViewGroup) {
                    currentParent = (ViewGroup) parent;
                }
                // Already under newParent means there is nothing to do.
                if (currentParent != newParent) {
                    // A parent that is neither the old nor the new one means something else owns
                    // the view, so leave it alone.
                    if (currentParent != null && currentParent != oldParent && currentParent != newParent) {
                        Logger3.d("FirstRechargePendant", 12, "skip reparent pendant unexpectedParent=" + currentParent, false);
                        return;
                    }
                    if (currentParent == oldParent) {
                        // Detached old host: clear its invoked tag so the pendant can be shown
                        // again later, and do not move the view.
                        if (!oldParent.isAttachedToWindow()) {
                            oldParent.setTag(R.id.esportspaywall_first_recharge_pendant_invoked, null);
                            Logger3.d("FirstRechargePendant", 12, "skip reparent pendant fromParent detached", false);
                            return;
                        } else {
                            oldParent.removeView(pendantView);
                            Logger3.d("FirstRechargePendant", 12, "removed pendant from old parent", false);
                        }
                    }
                    // Attach only when the view is free and the new host is attached. A view still
                    // under some parent would throw on addView.
                    if (pendantView.getParent() != null || !newParent.isAttachedToWindow()) {
                        if (pendantView.getParent() == null) {
                            Logger3.d("FirstRechargePendant", 12, "skip attach pendant to new parent attached=" + newParent.isAttachedToWindow(), false);
                            return;
                        }
                        return;
                    }
                    newParent.addView(pendantView, FirstRechargePendantServiceImpl.createPendantParams(newParent));
                    Logger3.d("FirstRechargePendant", 12, "attached pendant to new parent", false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * The service argument is accepted but not stored.
     */
    public PendantReparentRunnable(FirstRechargePendantView pendantView, ViewGroup newParent, ViewGroup oldParent, FirstRechargePendantServiceImpl service) {
        this.action = 0;
        this.target = pendantView;
        this.argument = newParent;
        this.extra = oldParent;
    }
}
