// Stand-in for Google Mobile Ads' initialization callback (play-services-ads, not served).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
