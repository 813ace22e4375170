/*
 * Runnable that empties the rewarded ad held by a shared AdManager.AdSlot, then asks AdManager to
 * reload the same ad unit for the same placement.
 */
package ad.rewarded;

import android.content.Context;

import java.util.List;

public final class ClearStateTask implements Runnable {
    public final String adUnitId;
    public final Context context;
    public final AdManager.AdSlot state;
    public final String placementId;

    public ClearStateTask(Context context, String str, String str2, AdManager.AdSlot adSlot) {
        this.state = adSlot;
        this.context = context;
        this.adUnitId = str;
        this.placementId = str2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Cleared before the reload call so the slot no longer holds the old ad while the new load
        // is under way.
        this.state.rewardedAd = null;
        List<String> list = AdManager.adUnitIds;
        AdManager.reload(this.context, this.adUnitId, this.placementId);
    }
}
