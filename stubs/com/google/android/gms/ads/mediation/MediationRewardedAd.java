// Stand-in for Google Mobile Ads' mediation rewarded ad (play-services-ads, not served): the host
// calls showAd when the app shows the ad.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}
