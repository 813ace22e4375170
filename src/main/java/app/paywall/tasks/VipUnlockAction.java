package app.paywall.tasks;

import com.white.light.valvora.paywall.impl.PlayerExitOverlayServiceImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Action 0 reports a VIP unlock on the session's paywall; other values do nothing.
 */
public final class VipUnlockAction implements Function0<Unit> {
    public final Object target;

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        switch (this.action) {
            case 0:
                ((PlayerExitOverlayServiceImpl.ExitOverlaySession) this.target).paywallView.invokeVipUnlockSuccess();
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }

    public VipUnlockAction(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    public final int action;
}
