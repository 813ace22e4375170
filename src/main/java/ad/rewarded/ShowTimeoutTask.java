/*
 * Runnable that fails a pending show once a timeout has passed. It compares the slot's current
 * ShowToken with the one captured at construction. Only on a match does it clear the slot and
 * report error code -2 to the ForwardingAdCallback.
 */
package ad.rewarded;

import app.log.Logger3;

import java.util.List;

public final class ShowTimeoutTask implements Runnable {
    public final ForwardingAdCallback callback;
    public final String placementId;
    public final AdManager.AdSlot state;
    public final AdManager.ShowToken expectedToken;

    public ShowTimeoutTask(AdManager.AdSlot adSlot, AdManager.ShowToken showToken, String str, ForwardingAdCallback forwardingAdCallback) {
        this.state = adSlot;
        this.expectedToken = showToken;
        this.placementId = str;
        this.callback = forwardingAdCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Tokens are compared by reference, so once a later show installs a new token, or the
        // slot's token changes in any other way, this task does nothing.
        AdManager.AdSlot adSlot = this.state;
        // Only time out if the slot is still showing the same ad
        if (adSlot.showToken == this.expectedToken) {
            Logger3.e("admob_pk", "showAd timeout, placementId=" + this.placementId + ", timeoutMs=10000");
            List<String> list = AdManager.adUnitIds;
            // The slot is cleared before the failure callback, so any code reacting to the failure
            // finds the slot already reset.
            AdManager.clearSlot(adSlot);
            this.callback.onAdFailedToShow(-2, "Ad show timeout after 10000ms");
        }
    }
}
