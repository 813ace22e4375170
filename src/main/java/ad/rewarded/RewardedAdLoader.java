/*
 * Deferred Function0 that starts a Google Mobile Ads rewarded load for one ad unit with a prepared
 * AdRequest. The result goes to a RewardLoadCallback built from the same context, ad unit id,
 * placement id and AdManager.AdSlot.
 */
package ad.rewarded;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RewardedAdLoader implements Function0 {
    public final String adUnitId;
    public final AdRequest adRequest;
    public final AdManager.AdSlot callback;
    public final Context context;
    public final String placementId;

    public RewardedAdLoader(Context context, String str, AdRequest adRequest, AdManager.AdSlot adSlot, String str2) {
        this.context = context;
        this.adUnitId = str;
        this.adRequest = adRequest;
        this.callback = adSlot;
        this.placementId = str2;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Context context = this.context;
        // A new callback is built on each invoke, so repeated invocations each get their own load
        // listener carrying the same slot and ids.
        RewardLoadCallback rewardLoadCallback = new RewardLoadCallback(context, this.adUnitId, this.placementId, this.callback);
        RewardedAd.load(context, this.adUnitId, this.adRequest, rewardLoadCallback);
        return Unit.INSTANCE;
    }
}
