/*
 * When invoked, forwards the offer it was built with to the pendant's purchase listener, or does
 * nothing if no listener is set at that moment, and returns Unit.
 */
package app.paywall.handlers;

import com.white.light.valvora.iap.paywall.PaywallProductInfo;
import com.white.light.valvora.paywall.ui.FirstRechargePendantView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CountdownFinishCallback implements Function0<Unit> {
    public final PaywallProductInfo.ActivityOffersCoin product;
    public final FirstRechargePendantView pendant;

    public CountdownFinishCallback(FirstRechargePendantView firstRechargePendantView, PaywallProductInfo.ActivityOffersCoin activityOffer) {
        this.pendant = firstRechargePendantView;
        this.product = activityOffer;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        // The listener is read at call time, so one attached after this callback was created still
        // gets the offer.
        FirstRechargePendantView.Listener listener = this.pendant.callbacks;
        if (listener != null) {
            listener.onPurchase(this.product);
        }
        return Unit.INSTANCE;
    }
}
