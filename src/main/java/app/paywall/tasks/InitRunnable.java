package app.paywall.tasks;

import com.applovin.impl.n4_2;
import com.ironsource.Da_2;
import com.white.light.popkon.attribution.GaidInitTask;
import com.white.light.valvora.paywall.impl.PlayerExitOverlayServiceImpl;

/**
 * Runnable dispatching on action; case 0 reports an error outcome to a live session.
 */
public final class InitRunnable implements Runnable {
    public final Object target;

    public InitRunnable(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    public final int action;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                PlayerExitOverlayServiceImpl.ExitOverlaySession exitOverlaySession = ((PlayerExitOverlayServiceImpl.OffersCallback) this.target).overlaySessionRef.get();
                if (exitOverlaySession != null) {
                    exitOverlaySession.onOutcomeReceived(PlayerExitOverlayServiceImpl.SessionOutcome.ErrorOutcome.instance);
                    break;
                }
                break;
            case 1:
                n4_2.u((n4_2) this.target);
                break;
            case 2:
                Da_2.f((Da_2) this.target);
                break;
            case 3:
                com.vungle.ads.internal.presenter.d_2.b((com.vungle.ads.internal.presenter.d_2) this.target);
                break;
            default:
                // Default action signals the GAID init timeout.
                GaidInitTask.onTimeout((GaidInitTask) this.target);
                break;
        }
    }
}
