// Stand-in for Google Mobile Ads' paid-event listener (play-services-ads, not served).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
