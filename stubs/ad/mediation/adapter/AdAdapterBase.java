// Stand-in for the AdMob Mintegral adapter's splash base (com.google.ads.mediation:mintegral, not
// served): an app-open ad over the Mintegral splash handler of the loaded ad.
package ad.mediation.adapter;

import ad.mediation.common.AdLoadParams;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAd;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.mbridge.msdk.out.MBSplashHandler;

public abstract class AdAdapterBase implements MediationAppOpenAd {
    public final MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> callback;
    public final AdLoadParams params;
    public MBSplashHandler adHolder;

    public AdAdapterBase(MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> callback, AdLoadParams params) {
        this.callback = callback;
        this.params = params;
    }
}
