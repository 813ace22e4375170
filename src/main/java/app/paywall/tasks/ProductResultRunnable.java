package app.paywall.tasks;

import androidx.fragment.app.FragmentActivity;

import com.white.light.valvora.iap.paywall.PaywallProductInfo;
import com.white.light.valvora.paywall.impl.PlayerExitOverlayServiceImpl;

import java.util.ArrayList;
import java.util.List;


/**
 * Action 0 delivers loaded offers to the overlay session. Other values do nothing.
 */
public final class ProductResultRunnable implements Runnable {
    public final Object target;
    public final Object argument;

    public ProductResultRunnable(int i, Object obj, Object obj2) {
        this.action = i;
        this.target = obj;
        this.argument = obj2;
    }

    public final int action;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                PlayerExitOverlayServiceImpl.OffersCallback offersCallback = (PlayerExitOverlayServiceImpl.OffersCallback) this.target;
                List<PaywallProductInfo> list = (List) this.argument;
                PlayerExitOverlayServiceImpl.ExitOverlaySession exitOverlaySession = offersCallback.overlaySessionRef.get();
                if (exitOverlaySession != null) {
                    FragmentActivity fragmentActivity = (FragmentActivity) offersCallback.hostActivityRef.get();
                    // A missing, finishing or destroyed host activity counts as an error, so no
                    // offer UI is shown.
                    if (fragmentActivity == null || fragmentActivity.isFinishing() || fragmentActivity.isDestroyed()) {
                        exitOverlaySession.onOutcomeReceived(PlayerExitOverlayServiceImpl.SessionOutcome.ErrorOutcome.INSTANCE);
                        break;
                    } else {
                        ArrayList arrayList = new ArrayList();
                        // Only ActivityOffer entries qualify; any other product type is ignored.
                        for (Object obj : list) {
                            if (obj instanceof PaywallProductInfo.ActivityOffersCoin) {
                                arrayList.add(obj);
                            }
                        }
                        if (arrayList.isEmpty()) {
                            exitOverlaySession.onOutcomeReceived(PlayerExitOverlayServiceImpl.SessionOutcome.NoOfferOutcome.INSTANCE);
                            break;
                        } else {
                            // With several offers, the first one in the list is used.
                            exitOverlaySession.onOutcomeReceived(new PlayerExitOverlayServiceImpl.SessionOutcome.HasOfferOutcome((PaywallProductInfo.ActivityOffersCoin) arrayList.get(0)));
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
