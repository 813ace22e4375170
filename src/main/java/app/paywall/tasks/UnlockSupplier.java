package app.paywall.tasks;

import com.white.light.valvora.paywall.impl.PlayerExitOverlayServiceImpl;




import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Function0 dispatching on action: 0 reports an ad unlock; the other actions belonged to SDK
 * internals and do nothing here.
 */
public final class UnlockSupplier implements Function0 {
    public final Object target;

    public UnlockSupplier(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    public final int action;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.action) {
            case 0:
                ((PlayerExitOverlayServiceImpl.ExitOverlaySession) this.target).paywallView.invokeAdUnlockSuccess();
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
