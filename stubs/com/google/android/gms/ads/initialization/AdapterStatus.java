// Stand-in for Google Mobile Ads' per-adapter initialization state (play-services-ads, not served).
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    enum State { NOT_READY, READY }

    State getInitializationState();

    String getDescription();
}
