// Stand-in for Google Mobile Ads' app-open ad callback (play-services-ads, not served).
package com.google.android.gms.ads.mediation;

public interface MediationAppOpenAdCallback {
    void onAdOpened();

    void onAdClosed();
}
