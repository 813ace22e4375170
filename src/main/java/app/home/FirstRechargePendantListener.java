package app.home;

import com.white.light.valvora.MainActivity;
import com.white.light.valvora.iap.paywall.PaywallProductInfo;

import app.pendant.PendantPresenter;

import services.FirstRechargePendantService;

/**
 * Tells the activity whether the first-recharge pendant should show, based on whether an activity
 * offer arrived.
 */
public final class FirstRechargePendantListener implements FirstRechargePendantService.Listener {
    public final MainActivity activity;

    public FirstRechargePendantListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // services.FirstRechargePendantService.Listener
    public final void onResult(PaywallProductInfo.ActivityOffersCoin activityOffer) {
        MainActivity mainActivity = activity;
        boolean flag = MainActivity.flag;
        // A null offer still sends a request, with false, so the pendant is hidden rather than
        // left in its last state.
        mainActivity.requestTabContent(new PendantPresenter.Event.Payload("first_recharge_pendant", activityOffer != null));
    }
}
