/*
 * Produces Google Mobile Ads bidding signals for one ad type. collectSignal maps the type to a
 * signal name and hands off to generateSignal. generateSignal builds an ad request and wraps the
 * shared counter and result in a SessionCompletionCheck. It then starts an asynchronous QueryInfo
 * generation whose callback writes the outcome back into that result.
 */
package app.ads.scar;

import oblanex.SessionCompletionCheck;

import adformat.ScarAdType;

import signals.SignalCollector;
import signals.SignalsResult;

import android.content.Context;

import admob.request.AdRequestFactory;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

public final class GmaSignalGenerator extends SignalCollector {
    /**
     * Must be set before generateSignal runs, because it is dereferenced without a check.
     */
    public AdRequestFactory queryGenerator;

    @Override // signals.SignalCollector
    public final void collectSignal(Context context, ScarAdType adType, com.unity3d.scar.adapter.common.a_2 counter, SignalsResult result) {
        int ordinal = adType.ordinal();
        // Ordinals 1, 2 and 3 give the interstitial, rewarded and banner names; any other ordinal,
        // such as 0, gives an empty name.
        String signalName = ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? "" : "gmaScarBiddingBannerSignal" : "gmaScarBiddingRewardedSignal" : "gmaScarBiddingInterstitialSignal";
        generateSignal(context, signalName, adType, counter, result);
    }

    @Override // signals.SignalCollector
    public final void generateSignal(Context context, String signalName, ScarAdType adType, com.unity3d.scar.adapter.common.a_2 counter, SignalsResult result) {
        AdRequest request = this.queryGenerator.newBuilder().build();
        SessionCompletionCheck completionCheck = new SessionCompletionCheck(counter, result);
        // The callback carries the signal name so that its query is stored under that key in the
        // shared result.
        QueryInfoCallback callback = new QueryInfoCallback();
        callback.signalName = signalName;
        callback.listener = completionCheck;
        QueryInfo.generate(context, getAdFormat(adType), request, callback);
    }

    public final AdFormat getAdFormat(ScarAdType adType) {
        int ordinal = adType.ordinal();
        // Uses the same ordinal mapping as collectSignal, so ordinal 0 or above 3 gives
        // AdFormat.UNKNOWN.
        return ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? AdFormat.UNKNOWN : AdFormat.BANNER : AdFormat.REWARDED : AdFormat.INTERSTITIAL;
    }
}
