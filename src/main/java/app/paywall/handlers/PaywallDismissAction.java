/*
 * Closes the wrapped presenter's paywall unless it is already dismissed, and for a PaywallActivate
 * action then runs onActivate.
 */
package app.paywall.handlers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PaywallDismissAction implements Function0 {
    public final PaywallPresenter paywall;

    public PaywallDismissAction(PaywallPresenter paywallPresenter) {
        this.paywall = paywallPresenter;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        PaywallPresenter paywallPresenter = this.paywall;
        // dismissing is set before the dismissed check, so it becomes true even when nothing is
        // closed.
        paywallPresenter.dismissing = true;
        if (!paywallPresenter.dismissed) {
            paywallPresenter.closePaywall();
            // onActivate runs only after closePaywall returns, and a null callback is skipped.
            if (paywallPresenter.action == PaywallPresenter.PaywallAction.PaywallActivate) {
                Function0<Unit> function0 = paywallPresenter.onActivate;
                if (function0 != null) {
                    function0.invoke();
                }
            }
        }
        return Unit.INSTANCE;
    }
}
