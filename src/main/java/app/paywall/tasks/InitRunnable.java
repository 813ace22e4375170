package app.paywall.tasks;

import com.white.light.valvora.paywall.impl.PlayerExitOverlayServiceImpl;

/**
 * Runnable dispatching on action; case 0 reports an error outcome to a live session (the other
 * actions belonged to ad SDK internals and do nothing here).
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
                    exitOverlaySession.onOutcomeReceived(PlayerExitOverlayServiceImpl.SessionOutcome.ErrorOutcome.INSTANCE);
                    break;
                }
                break;
            default:
                break;
        }
    }
}
