/*
 * Cleans up a SubscriptionDiscountDialog after it closes. It marks the dialog dismissed, stops and
 * drops its countdown, reloads the paywall for the dialog's report entrance, and publishes a
 * REFRESH_DISCOVER_VIP_DISCOUNT event carrying EmptyEvent.
 */
package app.paywall.handlers;

import android.content.DialogInterface;

import app.countdown.CountdownView;
import eventbus.EmptyEvent;
import eventbus.EventBus;
import eventbus.EventType;
import paywall.PaywallViewModel;

public final class SheetDismissListener implements DialogInterface.OnDismissListener {
    public final SubscriptionDiscountDialog dialog;

    public SheetDismissListener(SubscriptionDiscountDialog subscriptionDiscountDialog) {
        this.dialog = subscriptionDiscountDialog;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        SubscriptionDiscountDialog subscriptionDiscountDialog = this.dialog;
        subscriptionDiscountDialog.isDismissed = true;
        CountdownView countdownView = subscriptionDiscountDialog.countdownTimer;
        if (countdownView != null) {
            countdownView.cancel();
        }
        // Clearing the reference means a later dismissal finds null and skips cancel on the old
        // countdown.
        subscriptionDiscountDialog.countdownTimer = null;
        ((PaywallViewModel) subscriptionDiscountDialog.paywallViewModelLazy.getValue()).loadPaywall(subscriptionDiscountDialog.getReportEntrance());
        EventBus.Companion.getInstance().publish(EventType.REFRESH_DISCOVER_VIP_DISCOUNT, EmptyEvent.INSTANCE);
    }
}
