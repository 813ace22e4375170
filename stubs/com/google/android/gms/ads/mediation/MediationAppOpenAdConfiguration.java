// Stand-in for Google Mobile Ads' mediation appopen ad configuration (play-services-ads, not served):
// what the host hands an adapter for one ad.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public class MediationAppOpenAdConfiguration {
    private final Context context;

    public MediationAppOpenAdConfiguration(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
