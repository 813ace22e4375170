package app.paywall.tasks;

import app.paywall.ads.AdEligibility;

import com.white.light.valvora.paywall.impl.PlayerExitOverlayServiceImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Shows the sticky retention entry for the given eligibility when invoked.
 */
public final class UnlockAction implements Function0 {
    public final PlayerExitOverlayServiceImpl.ExitOverlaySession listener;
    public final AdEligibility.Eligible purchaseInfo;

    public UnlockAction(PlayerExitOverlayServiceImpl.ExitOverlaySession exitOverlaySession, AdEligibility.Eligible eligible) {
        this.listener = exitOverlaySession;
        this.purchaseInfo = eligible;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        this.listener.showStickyRetentionEntry(this.purchaseInfo);
        return Unit.INSTANCE;
    }
}
