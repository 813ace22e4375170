package app.paywall.tasks;

import com.applovin.impl.c2_2;
import com.applovin.impl.n4_2;
import com.appsflyer.internal.AFd1mSDK;
import com.revenuecat.purchases.amazon.AmazonBilling;
import com.white.light.valvora.paywall.impl.PlayerExitOverlayServiceImpl;

import kotlin.jvm.functions.Function1;

/**
 * Runnable dispatching on action; each case casts target to a different type.
 */
public final class TaskRunner implements Runnable {
    public final Object target;

    public TaskRunner(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    public final int action;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                // The session is held through a reference that can yield null, and an ended
                // session gets no outcome.
                PlayerExitOverlayServiceImpl.ExitOverlaySession exitOverlaySession = ((PlayerExitOverlayServiceImpl.OffersCallback) this.target).overlaySessionRef.get();
                if (exitOverlaySession != null) {
                    exitOverlaySession.onOutcomeReceived(PlayerExitOverlayServiceImpl.SessionOutcome.ErrorOutcome.instance);
                    break;
                }
                break;
            case 1:
                c2_2.D((c2_2) this.target);
                break;
            case 2:
                n4_2.t((n4_2) this.target);
                break;
            case 3:
                ((AFd1mSDK) this.target).getMonetizationNetwork();
                break;
            default:
                AmazonBilling.b((Function1) this.target);
                break;
        }
    }
}
